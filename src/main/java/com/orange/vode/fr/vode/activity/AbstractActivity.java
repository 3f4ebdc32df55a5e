/*
 * Base activity for the video-on-demand screens. It sets up the cast companion library, dialog
 * helper and loading helper in onCreate, and its other methods use them. Trailers and purchased
 * films go to a cast device: trailers go straight to castStream, while films first pass through a
 * ModelLookupTask whose PlayerModelCallback receives the built URL and custom data. Local playback
 * starts HSSPlayerActivity with the stream details as extras. Server error payloads from playback
 * are mapped by code to localized dialogs through showErrorDialog. castMenuItem exists only after
 * onCreateOptionsMenu, and the cast consumer and playback listener are attached in onResume and
 * detached in onPause.
 */
package com.orange.vode.fr.vode.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.CustomMediaRouteActionProvider;
import android.support.v7.app.CustomMediaRouteButton;
import android.support.v7.app.CustomMediaRouteDialogFactory;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.toolbox.Logger;
import com.android.toolbox.dialog.DialogHelper;
import com.android.toolbox.listener.PlaybackListener;
import com.android.toolbox.loading.LoadingHelper;
import com.connectsdk.core.ImageInfo;
import com.connectsdk.core.MediaInfoWithCustomData;
import com.connectsdk.device.ConnectableDevice;
import com.google.android.libraries.cast.companionlibrary.widgets.MiniController;
import com.cytavex.hss.HSSAgent;
import com.orange.authentication.manager.OLUssoCookieIdentity;
import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.VODE;
import com.orange.vode.fr.vode.auth.Account;
import com.orange.vode.fr.vode.auth.LoginUtils;
import com.orange.vode.fr.vode.auth.SessionManager;
import com.orange.vode.fr.vode.fragments.DialogMessageFragment;
import com.orange.vode.fr.vode.image.ErrorReportTask;
import com.orange.vode.fr.vode.image.ModelLookupTask;
import com.orange.vode.fr.vode.image.OfferRegistry;
import com.orange.vode.fr.vode.image.ServiceLocator;
import com.orange.vode.fr.vode.model.GiftRecord;
import com.orange.vode.fr.vode.model.VodItem;
import com.orange.vode.fr.vode.utils.CastPreference;
import com.orange.vode.fr.vode.utils.VodeUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses inherit the cast wiring and the playback and error helpers. onCreate, onPause and
 * onResume call super first, while onDestroy detaches the mini controller before calling super.
 */
public class AbstractActivity extends AppCompatActivity {

    /**
     * CAST.
     */
    protected com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager castManager;
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so it is only
     * registered while the activity is in the foreground.
     */
    protected PlaybackListener playbackListener;
    /**
     * Stays null until onCreateOptionsMenu fills it. updateMenuItems checks for null, but
     * showCastTutorial reads it without a check and relies on being called only from
     * updateMenuItems.
     */
    protected MenuItem castMenuItem;
    /**
     * Stays null when the current layout has no view with id miniController1, and onDestroy then
     * skips the detach steps.
     */
    private MiniController miniController;
    /**
     * Built once in onCreate, so the same instance that onResume adds is the one onPause removes.
     */
    private com.google.android.libraries.cast.companionlibrary.cast.a.VideoCastConsumer castConsumer;
    protected BroadcastReceiver castReceiver;

    /**
     * Set only through setCurrentArticle. showErrorDialog passes it to the error report, so it may
     * be null there if no screen has set it.
     */
    private VodItem currentArticle;

    MediaRouter mediaRouter;
    /**
     * Assigned in onCreate. Every dialog shown by showErrorDialog goes through its fragment
     * manager, so calling the dialog methods before onCreate would throw a NullPointerException.
     */
    protected DialogHelper dialogHelper;
    /** Holds the posted screen changes while the activity is paused. */
    protected final ActivityHandler mHandler = new ActivityHandler(this);
    /**
     * Assigned in onCreate. The same helper both shows and hides the loading indicator: show with
     * true displays it, show with false hides it, and dismiss is used by hideLoadingMessage.
     */
    private LoadingHelper loadingHelper;

    /**
     * Shows the cast tutorial only when three conditions hold: the menu item's action view is a
     * MediaRouteButton, the stored preference says it was not shown yet, and the platform is
     * Honeycomb or newer. The showcase targets that button with the tutorial_cleTV text and the
     * CustomShowcaseTheme style.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showCastTutorial() {
        // first time tuto
        View view = castMenuItem.getActionView();
        if (view != null && view instanceof MediaRouteButton) {
            boolean isHoneycombOrHigher = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
            if (!CastPreference.isTutorialShown(this)) {
                if (isHoneycombOrHigher) {
                    // The flag is saved before the showcase is built, so the tutorial is recorded
                    // as shown even if building or displaying it fails.
                    CastPreference.setTutorialShown(this);
                    new com.github.amlcurran.showcaseview.y(this).a(new com.github.amlcurran.showcaseview.a.c_2(view))
                            .a(R.string.tutorial_cleTV).b(R.style.CustomShowcaseTheme).b().a().d();
                }
            }
        }
    }

    /**
     * Affiche une boite de dialog pour expliquer un probleme à l'utilisateur
     */
    public DialogFragment showErrorDialog(String title, String msg, OnRetryListener retryListener) {
        // Returns null when msg is null or empty, and also when a network error dialog is already
        // on screen. Otherwise it returns the dialog it just showed.
        DialogMessageFragment dialog = null;
        if (msg != null && msg.length() != 0) {
            String message = msg;
            // The match is case-insensitive because the message is lowercased first. A matching
            // server text is replaced by the localized PFS_UNAVAILABLE string, and the replacement
            // is what the dialog shows.
            if (message.toLowerCase().contains("pfm ne r\u00e9pond pas")) {
                message = getResources().getString(R.string.PFS_UNAVAILABLE);
                // The error report is only sent when the network state reads connected or wifi. It
                // carries the replaced message and the current article, which may be null.
                if (SessionManager.getInstance().updateNetworkState() == SessionManager.NETWORK_CONNECTED ||
                        SessionManager.getInstance().updateNetworkState() == SessionManager.NETWORK_WIFI) {
                    new ErrorReportTask(ServiceLocator.getInstance(),
                            getApplicationContext(), getCurrentArticle(), -2, -2, message).execute();
                }
            }

            dialog = new DialogMessageFragment();
            dialog.setTitle(title);
            dialog.setMessage(message);
            // OK always gets the confirm listener, which receives retryListener even when it is
            // null. A Cancel button is added only when a retry listener exists, so showWarning and
            // showMessage get a single button.
            dialog.setPositiveButton(getString(R.string.ok), new ConfirmDialogListener(this, retryListener));
            if (retryListener != null) {
                dialog.setNegativeButton(getString(R.string.cancel), new NoOpDialogListener(this));
            }
            // The comparison uses the message after the server-text replacement. Only the two
            // network error texts are limited to one dialog at a time, through the shared
            // "dialogNetworkError" tag.
            if (message.equalsIgnoreCase(getString(R.string.error_bad_network)) ||
                    message.equalsIgnoreCase(getString(R.string.error_no_network))) {
                // n'affiche pas plusieurs dialog message
                Fragment f = dialogHelper.getFragmentManager().findFragmentByTag("dialogNetworkError");
                if (f == null) {
                    dialog.show(dialogHelper.getFragmentManager(), "dialogNetworkError");
                } else {
                    // A second network error while the first dialog is still shown is dropped, and
                    // the caller gets null to show that nothing was displayed.
                    dialog = null;
                }
            } else {
                // All other messages share the "dialog" tag with no lookup first, so several of
                // them can stack on screen.
                dialog.show(dialogHelper.getFragmentManager(), "dialog");
            }
        }
        return dialog;
    }

    public MenuItem getCastMenuItem() {
        return castMenuItem;
    }


    // Joue la bande annonce
    public void playTrailer(final VodItem article) {
        // Starts the trailer from the beginning, with a timecode of 0.
        playTrailerAt(article, 0);
    }

    /**
     * Builds the trailer stream URL and its receiver metadata, then hands both to castStream along
     * with the timecode.
     */
    public void playTrailerAt(final VodItem article, long timecode) {
        // Récupère l'url du trailer
        String trailerId = article.getTrailerId(this);
        // A null or empty trailer id only logs the article name and returns, so nothing is cast
        // and no dialog is shown.
        if (TextUtils.isEmpty(trailerId)) {
            Logger.error("no trailer for video:" + article.getDisplayName());
            return;
        }

        String logo = article.getCoverUrl();
        // Préchargement de l'URL
        String streamUrl = VodeUrls.getTrailerUrl("DONGLE_CAVIUMOTT", trailerId);
        // Préchargement des métadatas
        JSONObject customData = new JSONObject();
        try {
            customData.put("video_type", "TVOD_TRAILER");
            customData.put("logo", logo);
            customData.put("source_name", "Bande annonce");
            customData.put("deviceId", HSSAgent.getSessionId());
            int parentalCode = 0;

            // Maps the article rank to an age rating, for example rank 3 gives 12 and rank 5 gives
            // 18. Any other rank, such as 1 or 0, leaves the code at 0.
            switch (article.getRank()) {
                case 2:
                    parentalCode = 10;
                    break;
                case 3:
                    parentalCode = 12;
                    break;
                case 4:
                    parentalCode = 16;
                    break;
                case 5:
                    parentalCode = 18;
                    break;
            }
            // A code of 0 is left out, so unrated articles send no parental_advisory_code key at
            // all.
            if (parentalCode >= 10) {
                customData.put("parental_advisory_code", parentalCode);
            }
            customData.put("articleId", article.getId());
            customData.put("playId", trailerId);
        } catch (JSONException e) {
            // A JSONException is only printed. Casting still goes ahead with whichever keys were
            // added before the failure.
            e.printStackTrace();
        }
        // Lance la vidéo sur la cle ou le tv
        castStream(streamUrl, article, customData, timecode);
    }

    public void playStream(VodItem vodItem, String streamUrl) {
        // Passes a null timecode, which HSSPlayerActivity receives as a null "timecode" extra.
        playStreamAt(vodItem, streamUrl, null);
    }

    public void playStreamAt(VodItem vodItem, String streamUrl, String timecode) {
        // Plays on this device through HSSPlayerActivity. The license, customData and token extras
        // are empty strings here, unlike playLicensedStream.
        Intent i = new Intent(this, HSSPlayerActivity.class);
        i.putExtra("streamUrl", streamUrl);
        i.putExtra("licenseUrl", "");
        i.putExtra("customData", "");
        i.putExtra("token", "");
        i.putExtra("timecode", timecode);
        i.putExtra("title", vodItem.getDisplayName());
        i.putExtra("article", vodItem);
        startActivity(i);
    }

    public void playLicensedStream(VodItem vodItem, String streamUrl, String licenseUrl, String customData, String timecode) {
        GiftRecord gr = OfferRegistry.getInstance().findMatchingOffer(vodItem);
        // Stays -1 when the registry has no offer matching the article, and that -1 is passed on
        // as the "maxDate" extra.
        long maxDate = -1;
        if (gr != null) {
            maxDate = gr.getMaxWatchingDate();
        }
        Intent i = new Intent(this, HSSPlayerActivity.class);
        i.putExtra("streamUrl", streamUrl);
        i.putExtra("licenseUrl", licenseUrl);
        i.putExtra("customData", customData);
        // The token extra carries the same value as customData.
        i.putExtra("token", customData);
        i.putExtra("timecode", timecode);
        i.putExtra("maxDate", maxDate);
        i.putExtra("title", vodItem.getDisplayName());
        i.putExtra("article", vodItem);
        startActivity(i);
    }

    /**
     * Parses a server error payload and shows the dialog for its "code", with retryListener
     * attached. isLocation equal to 1 picks the rental wording for codes not listed below, and any
     * other value picks the playback wording.
     */
    public void handlePlayError(String errorData, int isLocation, OnRetryListener retryListener) {
        try {
            // A malformed payload or one without a "code" key makes org.json throw JSONException,
            // which goes to the catch below.
            JSONObject jObj = new JSONObject(errorData);
            // Codes are compared ignoring case, so "pfs_auth_nomad_secondary_user" also reaches
            // this branch.
            if (jObj.getString("code") != null && jObj.getString("code").equalsIgnoreCase("PFS_AUTH_NOMAD_SECONDARY_USER")) {
                showErrorDialog(getResources().getString(R.string.warning), getResources()
                        .getString(R.string.PFS_AUTH_NOMAD_SECONDARY_USER), retryListener);

            } else if (jObj.getString("code") != null && jObj.getString("code").equalsIgnoreCase("PFS_AUTH_VOD_NOMAD_STB_URL")) {
                String unauthorizedIdText = getResources().getString(R.string.PFS_AUTH_VOD_NOMAD_STB_URL);
                Account currentUser = SessionManager.getInstance().getCurrentUser();
                // The account type must equal "MOBILE" exactly, including case. That case fills
                // the string with the mobile label and the phone number, and any other signed-in
                // account gets the mail label and the email address.
                if (currentUser != null && currentUser.getAccountType().compareTo("MOBILE") == 0) {
                    unauthorizedIdText =
                            getResources().getString(R.string.PFS_AUTH_VOD_NOMAD_STB_URL,
                                    getResources().getString(R.string.account_type_mobile), currentUser.getPhoneNumber());
                } else if (currentUser != null)
                    unauthorizedIdText =
                            getResources().getString(R.string.PFS_AUTH_VOD_NOMAD_STB_URL,
                                    getResources().getString(R.string.account_type_mail),
                                    currentUser.getEmail());
                // With no signed-in user, the string is used without format arguments.
                showErrorDialog(getResources().getString(R.string.warning), unauthorizedIdText, retryListener);
            } else if (jObj.getString("code") != null && jObj.getString("code").equalsIgnoreCase("PFS_DATA_NOT_FOUND")) {
                showErrorDialog(getResources().getString(R.string.warning), getResources()
                        .getString(R.string.PFS_DATA_NOT_FOUND), retryListener);

            } else  if (jObj.getString("code") != null && jObj.getString("code").equalsIgnoreCase("PFS_AUTH_CLIENT_ZNE")) {
                showErrorDialog(getResources().getString(R.string.warning), getResources()
                        .getString(R.string.PFS_AUTH_CLIENT_ZNE), retryListener);

            } else  if (jObj.getString("code") != null && jObj.getString("code").equalsIgnoreCase("PFS_AUTH_NOT_HD_USER")) {
                showErrorDialog(getResources().getString(R.string.warning), getResources()
                        .getString(R.string.PFS_AUTH_NOT_HD_USER), retryListener);

            } else  if (jObj.getString("code") != null && jObj.getString("code").equalsIgnoreCase("PFS_MAX_TERMINAL_REMOVALS_EXCEEDED")) {
                showErrorDialog(getResources().getString(R.string.warning), getResources()
                        .getString(R.string.PFS_MAX_TERMINAL_REMOVALS_EXCEEDED), retryListener);

            } else  if (jObj.getString("code") != null && jObj.getString("code").equalsIgnoreCase("PFS_TERMINAL_NOT_REGISTERED")) {
                showErrorDialog(getResources().getString(R.string.warning), getResources()
                        .getString(R.string.PFS_TERMINAL_NOT_REGISTERED), retryListener);

            } else  if (jObj.getString("code") != null && jObj.getString("code").equalsIgnoreCase("PFS_ARTICLE_NOT_SUPPORTED_BY_TERMINAL")) {
                showErrorDialog(getResources().getString(R.string.warning), getResources()
                        .getString(R.string.PFS_ARTICLE_NOT_SUPPORTED_BY_TERMINAL), retryListener);

            } else   if (jObj.getString("code") != null && jObj.getString("code").equalsIgnoreCase("PFS_RENT_PREPAID_ACCOUNT_EMPTY")) {
                showErrorDialog(getResources().getString(R.string.warning), getResources()
                        .getString(R.string.PFS_RENT_PREPAID_ACCOUNT_EMPTY), retryListener);

            } else   if (jObj.getString("code") != null && jObj.getString("code").equalsIgnoreCase("PFS_SEARCH_ACCESS_ERROR")) {
                showErrorDialog(getResources().getString(R.string.warning), getResources()
                        .getString(R.string.PFS_SEARCH_ACCESS_ERROR), retryListener);

            } else   if (jObj.getString("code") != null && jObj.getString("code").equalsIgnoreCase("PFS_UNKNOWN_TERMINAL_MODEL")) {
                showErrorDialog(getResources().getString(R.string.warning), getResources()
                        .getString(R.string.PFS_UNKNOWN_TERMINAL_MODEL), retryListener);

            } else   if (jObj.getString("code") != null && jObj.getString("code").equalsIgnoreCase("PFS_TERMINAL_UNIQUE_ID_TOO_LONG")) {
                showErrorDialog(getResources().getString(R.string.warning), getResources()
                        .getString(R.string.PFS_TERMINAL_UNIQUE_ID_TOO_LONG), retryListener);

            } else   if (jObj.getString("code") != null && jObj.getString("code").equalsIgnoreCase("PFS_PRICE_MUST_BE_FLOAT")) {
                showErrorDialog(getResources().getString(R.string.warning), getResources()
                        .getString(R.string.PFS_PRICE_MUST_BE_FLOAT), retryListener);

            } else    if (jObj.getString("code") != null && jObj.getString("code").equalsIgnoreCase("PFS_PRICE_MUST_BE_POSITIVE")) {
                showErrorDialog(getResources().getString(R.string.warning), getResources()
                        .getString(R.string.PFS_PRICE_MUST_BE_POSITIVE), retryListener);

            } else     if (jObj.getString("code") != null && jObj.getString("code").equalsIgnoreCase("PFS_PRICE_MUST_BE_ZERO_OR_POSITIVE")) {
                showErrorDialog(getResources().getString(R.string.warning), getResources()
                        .getString(R.string.PFS_PRICE_MUST_BE_ZERO_OR_POSITIVE), retryListener);

            } else    if (jObj.getString("code") != null && jObj.getString("code").equalsIgnoreCase("PFS_SVOD_NOT_SUBSCRIBED")) {
                showErrorDialog(getResources().getString(R.string.warning), getResources()
                        .getString(R.string.PFS_SVOD_NOT_SUBSCRIBED), retryListener);

            } else    if (jObj.getString("code") != null && jObj.getString("code").equalsIgnoreCase("PFS_RENT_SERVICE_DISABLED")) {
                showErrorDialog(getResources().getString(R.string.warning), getResources()
                        .getString(R.string.PFS_RENT_SERVICE_DISABLED), retryListener);

            } else    if (jObj.getString("code") != null && jObj.getString("code").equalsIgnoreCase("PFS_INTERNE")) {
                showErrorDialog(getResources().getString(R.string.warning), getResources()
                        .getString(R.string.PFS_INTERNE), retryListener);

            } else    if (jObj.getString("code") != null && jObj.getString("code").equalsIgnoreCase("PFS_AUTH_001")) {
                showErrorDialog(getResources().getString(R.string.warning), getResources()
                        .getString(R.string.PFS_AUTH_001), retryListener);

            } else    if (jObj.getString("code") != null && jObj.getString("code").equalsIgnoreCase("PFS_RENT_ARTICLE_BAD_PRICE")) {
                showErrorDialog(getResources().getString(R.string.warning), getResources()
                        .getString(R.string.PFS_RENT_ARTICLE_BAD_PRICE), retryListener);

            } else    if (jObj.getString("code") != null && jObj.getString("code").equalsIgnoreCase("PFS_AUTH_VOD_NOMAD_STB_URL")) {
                showErrorDialog(getResources().getString(R.string.warning), getResources()
                        .getString(R.string.PFS_AUTH_VOD_NOMAD_STB_URL), retryListener);

            } else    if (jObj.getString("code") != null && jObj.getString("code").equalsIgnoreCase("PFS_MAX_SIMULTANEOUS_VIEWS_REACHED")) {
                showErrorDialog(getResources().getString(R.string.warning), getResources()
                        .getString(R.string.PFS_MAX_SIMULTANEOUS_VIEWS_REACHED), retryListener);

            } else    if (jObj.getString("code") != null && jObj.getString("code").equalsIgnoreCase("PFS_INVALID_TICKET")) {
                showErrorDialog(getResources().getString(R.string.warning), getResources()
                        .getString(R.string.PFS_INVALID_TICKET), retryListener);

            } else    if (jObj.getString("code") != null && jObj.getString("code").equalsIgnoreCase("PFS_REQUIRED_PARAMETER")) {
                showErrorDialog(getResources().getString(R.string.warning), getResources()
                        .getString(R.string.PFS_REQUIRED_PARAMETER), retryListener);

            } else    if (jObj.getString("code") != null && jObj.getString("code").equalsIgnoreCase("PFS_API_NOT_SUPPORTED_IN_THIS_VERSION")) {
                showErrorDialog(getResources().getString(R.string.warning), getResources()
                        .getString(R.string.PFS_API_NOT_SUPPORTED_IN_THIS_VERSION), retryListener);

            } else    if (jObj.getString("code") != null && jObj.getString("code").equalsIgnoreCase("PFS_BAD_PAYMENT_MODE")) {
                showErrorDialog(getResources().getString(R.string.warning), getResources()
                        .getString(R.string.PFS_BAD_PAYMENT_MODE), retryListener);

            } else    if (jObj.getString("code") != null && jObj.getString("code").equalsIgnoreCase("PFS_INVALID_GIFT_ID")) {
                showErrorDialog(getResources().getString(R.string.warning), getResources()
                        .getString(R.string.PFS_INVALID_GIFT_ID), retryListener);

            } else    if (jObj.getString("code") != null && jObj.getString("code").equalsIgnoreCase("PFS_INVALID_GIFT_MOVIE")) {
                showErrorDialog(getResources().getString(R.string.warning), getResources()
                        .getString(R.string.PFS_INVALID_GIFT_MOVIE), retryListener);

            } else    if (jObj.getString("code") != null && jObj.getString("code").equalsIgnoreCase("PFS_NOT_READY")) {
                showErrorDialog(getResources().getString(R.string.warning), getResources()
                        .getString(R.string.PFS_NOT_READY), retryListener);

            } else    if (jObj.getString("code") != null && jObj.getString("code").equalsIgnoreCase("PFS_RENT_SVOD")) {
                showErrorDialog(getResources().getString(R.string.warning), getResources()
                        .getString(R.string.PFS_RENT_SVOD), retryListener);

            } else     if (jObj.getString("code") != null && jObj.getString("code").equalsIgnoreCase("PFS_TICKET_NOT_ACTIVATED")) {
                showErrorDialog(getResources().getString(R.string.warning), getResources()
                        .getString(R.string.PFS_TICKET_NOT_ACTIVATED), retryListener);

            } else     if (jObj.getString("code") != null && jObj.getString("code").equalsIgnoreCase("PFS_VERSION_NOT_SUPPORTED_BY_APPLICATION")) {
                showErrorDialog(getResources().getString(R.string.warning), getResources()
                        .getString(R.string.PFS_VERSION_NOT_SUPPORTED_BY_APPLICATION), retryListener);

            } else     if (jObj.getString("code") != null && jObj.getString("code").equalsIgnoreCase("PFS_VIDEO_NOT_PLAYABLE_ON_DEVICE")) {
                showErrorDialog(getResources().getString(R.string.warning), getResources()
                        .getString(R.string.PFS_VIDEO_NOT_PLAYABLE_ON_DEVICE), retryListener);

            } else     if (jObj.getString("code") != null && jObj.getString("code").equalsIgnoreCase("PFS_TICKET_EXIST")) {
                showErrorDialog(getResources().getString(R.string.warning), getResources()
                        .getString(R.string.PFS_TICKET_EXIST), retryListener);

            } else     if (jObj.getString("code") != null && jObj.getString("code").equalsIgnoreCase("PFS_AUTH_NOT_SUPPORTED_USER")) {
                showErrorDialog(getResources().getString(R.string.warning), getResources()
                        .getString(R.string.PFS_AUTH_NOT_SUPPORTED_USER), retryListener);

            } else
            if (jObj.getString("code") != null) {
                showErrorDialog(getResources().getString(R.string.warning), isLocation == 1 ? getResources()
                        .getString(R.string.error_videoloc) : getResources().getString(R.string.error_videoplay), retryListener);
            } else
            {
                // This path only logs the raw payload and shows no dialog.
                String text = "ERROR PLAY/PURCHASE problème : " + errorData;
                Logger.error(text);
            }
        } catch (JSONException e) {
            // Parsing failures show a single-button warning with the rental error text, whatever
            // isLocation is. The retry listener is not used here.
            showWarning(getResources().getString(R.string.error_videoloc));
        }
    }

    /**
     * Packs the stream into a MediaInfoWithCustomData, adds the stored session cookie for the
     * receiver, and hands it to the cast manager singleton. The timecode is narrowed to int, so it
     * must fit within the int range.
     */
    public void castStream(String streamUrl, final VodItem article, JSONObject customDataContent, long timecode) {
        // Préchargement des métadatas
        String title = article.getDisplayName();
        String description = article.getTitle2();
        String logo = article.getCoverUrl();
        ImageInfo image = new ImageInfo(logo);
        image.setType(ImageInfo.ImageType.Thumb);
        List<ImageInfo> imagesList = new ArrayList<>();
        imagesList.add(image);
        imagesList.add(image);
        MediaInfoWithCustomData mediaInfo = new MediaInfoWithCustomData(streamUrl, "video/*", title, description, imagesList);
        // customDataContent travels with the media metadata, while the cookie goes in the separate
        // load data set below.
        mediaInfo.setCustomData(customDataContent);

        // cookie de session transmis au récepteur
        String wassupCookie = null;
        // The cookie comes from the saved login identity. With no identity, or an identity without
        // a cookie, nothing is added.
        OLUssoCookieIdentity identity = LoginUtils.loadIdentity(this);
        if (identity != null) {
            wassupCookie = identity.getWassupCookie();
        }

        Logger.debug("CAST URL:" + streamUrl +
                " customData:" + customDataContent);
        JSONObject customDataLoad = new JSONObject();
        // Without a cookie, the load data is still set, as an empty JSON object. After that,
        // mediaInfo, the int timecode and true go to the singleton's a method.
        if (wassupCookie != null) {
            try {
                customDataLoad.put("cookie_auth", wassupCookie);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mediaInfo.setCustomDataForLoad(customDataLoad);
        //Remote Mobile streaming
        com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager.getInstance().a(this, mediaInfo, (int) timecode, true);

    }

    /**
     * Shows the cast icon only when a user is logged in, is not null, has VOD or SVOD access, and
     * has cast or dongle enabled. Otherwise the icon is hidden. It does nothing until
     * onCreateOptionsMenu has created castMenuItem.
     */
    public void updateMenuItems() {

        if (castMenuItem != null) {
            boolean canCast = false;
            Account currentUser = SessionManager.getInstance().getCurrentUser();
            if (SessionManager.getInstance().isLoggedIn() && currentUser != null &&
                    (currentUser.hasVodAccess() || currentUser.hasSvodAccess()) &&
                    (currentUser.isCastEnabled() || currentUser.isDongleEnabled())) {
                canCast = true;

            }

            if (canCast) {
                castMenuItem.setVisible(true);
            } else {
                castMenuItem.setVisible(false);
            }
            Logger.debug("updateMenuItems Cast Icon is visible:" + canCast);
            // The tutorial check runs on every call while the icon is visible. CastPreference
            // keeps it from being shown again.
            if (castMenuItem.isVisible()) {
                showCastTutorial();
            }
        }
    }

    // Joue le film sur l'appareil de cast
    public void playVod(final VodItem article) {
        // Passes -1 as the start position, and that value reaches PlayerModelCallback unchanged.
        playVodAt(article, -1);
    }

    /**
     * Plays a purchased film on the connected cast device. It builds the play URL from the
     * matching offer, builds the receiver metadata, then starts a ModelLookupTask whose callback
     * gets the device, URL, article, metadata and start value.
     */
    public void playVodAt(final VodItem article, long value) {
        String logo = article.getCoverUrl();
        // If no device comes back, the method returns without a log, a dialog or a loading
        // indicator.
        ConnectableDevice connectableDevice = castManager.c();
        if (connectableDevice != null) {

            String modelNumber = connectableDevice.getModelNumber();
            String modelName = connectableDevice.getModelName();
            String platformVersion = VodeUrls.LINUX_NAME;
            String pfsApplicationVersion = VodeUrls.UNDEFINED_VALUE;
            // The stats id combines the application context, the fixed LACLE_TV_NAME, LINUX_NAME
            // and UNDEFINED_VALUE values, and the device's model number and model name.
            String statsId = VodeUrls.buildUserAgent(getApplicationContext(), VodeUrls.LACLE_TV_NAME, platformVersion, pfsApplicationVersion, modelNumber, modelName);

                // Playback needs an offer from OfferRegistry that matches the article. Without
                // one, only an error is logged.
                GiftRecord gr = OfferRegistry.getInstance().findMatchingOffer(article);
                if (gr != null) {
                    String streamId = gr.getPlayId();
                    String giftId1 = null;
                      // An empty gift id is treated like a missing one, so buildPlayUrl receives
                      // null rather than an empty string.
                      if (!TextUtils.isEmpty(gr.getGiftId())) {
                        giftId1 = gr.getGiftId();
                    }
                    String streamUrl = VodeUrls.buildPlayUrl(this, connectableDevice.getId(), statsId, streamId, giftId1);
                    Logger.debug("VOD URL:" + streamUrl + " statsId:" + statsId);

                    // Préchargement des métadatas
                    JSONObject customData = new JSONObject();
                    try {
                        customData.put("video_type", "TVOD");
                        customData.put("logo", logo);
                        customData.put("source_name", "VOD");
                        customData.put("deviceId", HSSAgent.getSessionId());
                        int parentalCode = 0;

                        switch (article.getRank()) {
                            case 2:
                                parentalCode = 10;
                                break;
                            case 3:
                                parentalCode = 12;
                                break;
                            case 4:
                                parentalCode = 16;
                                break;
                            case 5:
                                parentalCode = 18;
                                break;
                        }
                        if (parentalCode >= 10) {
                            customData.put("parental_advisory_code", parentalCode);
                        }
                        customData.put("articleId", article.getId());
                        customData.put("playId", streamId);
                        // The giftId key is only added when the offer has a gift id, in the same
                        // way as the URL.
                        if (!TextUtils.isEmpty(giftId1)) {
                            customData.put("giftId", giftId1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                       // The indicator is shown before the lookup starts. This method never hides
                       // it, so hiding depends on later calls such as hideLoading.
                       showLoading();
                    // The device's model name fills three parameters and its model number a
                    // fourth, and the lookup type is always DONGLE_TYPE.
                    new ModelLookupTask(OfferRegistry.getInstance(), getApplicationContext(),
                            VodeUrls.DONGLE_TYPE, connectableDevice.getModelName(),
                            connectableDevice.getModelName(), connectableDevice.getModelName(), connectableDevice.getModelNumber(),
                            new PlayerModelCallback(AbstractActivity.this, connectableDevice, streamUrl, article, customData, value)).execute();

                } else {
                    Logger.error("no ticket for video:" + article.getDisplayName());
                }
            }
        }

    public void setCurrentArticle(VodItem currentArticle) {
        this.currentArticle = currentArticle;
    }

    public void showLoadingMessage(String message) {
        // Same indicator as showLoading, but with the caller's text instead of the default loading
        // string.
        loadingHelper.show(message, true);
    }

    /**
     * Affiche une boite de dialog pour expliquer un probleme à l'utilisateur
     */
    public DialogFragment showWarning(String msg) {
        // Has no retry listener, so the dialog has only an OK button. It returns null in the same
        // cases as showErrorDialog.
        return showErrorDialog(getString(R.string.warning), msg, null);
    }

    public void showLoading() {
        loadingHelper.show(getString(R.string.loading), true);
    }

    public void hideLoading() {
        // Hides the indicator by calling show with false, not by dismissing the helper.
        loadingHelper.show(getString(R.string.loading), false);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Starts as true, so any path that does not reach super counts as consumed.
        boolean result = true;
        // When VODE does not handle volume keys itself, castManager.a decides first. If it returns
        // true, the event is not passed on to super.
        if (!VODE.handlesVolumeKeys()) {
            if (!castManager.a(event, castManager.P())) {
                result = super.dispatchKeyEvent(event);
            }
        } else {
            // Volume keys are only intercepted while castManager.h() is true. Otherwise every key
            // goes straight to super below.
            if (castManager.h()) {
                boolean KeyDown = (event.getAction() == KeyEvent.ACTION_DOWN);
                // The step is a tenth of P(). For example, a P() of 5 gives a step of 0.5.
                float volume = (float) castManager.P() / 10f;
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        if (KeyDown) {
                            try {
                                // Volume down uses the negative step. The method then returns true
                                // without calling super, even when the call throws and the error
                                // is only logged.
                                castManager.c(-volume);
                                return result;
                            } catch (com.google.android.libraries.cast.companionlibrary.cast.b.CastException
                                    | com.google.android.libraries.cast.companionlibrary.cast.b.TransientNetworkDisconnectionException
                                    | com.google.android.libraries.cast.companionlibrary.cast.b.NoConnectionException e) {
                                Logger.error("Failed to change volume" + e.getLocalizedMessage());
                                //TODO feedback utilisateur
                                return result;
                            }
                        }
                        // Key-up events for volume keys break out of the switch and reach super.
                        break;
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        if (KeyDown) {
                            try {
                                // Volume up applies the positive step, with the same early return
                                // as volume down.
                                castManager.c(volume);
                                return result;
                            } catch (com.google.android.libraries.cast.companionlibrary.cast.b.CastException
                                    | com.google.android.libraries.cast.companionlibrary.cast.b.TransientNetworkDisconnectionException
                                    | com.google.android.libraries.cast.companionlibrary.cast.b.NoConnectionException e) {
                                Logger.error("Failed to change volume" + e.getMessage());
                                //TODO feedback utilisateur
                                return result;
                            }
                        }
                        break;
                    default:
                        break;
                }

            }
            // Reached by every key except a volume key-down that was handled while h() was true,
            // so normal keys still reach the activity.
            result = super.dispatchKeyEvent(event);
        }

        return result;

    }

    /**
     * Affiche une boîte de dialogue pour informer à l'utilisateur ce qu'il se passe
     */
    public DialogFragment showMessage(String msg) {
        // Behaves exactly like showWarning: warning title, single OK button, same null returns.
        return showErrorDialog(getString(R.string.warning), msg, null);
    }

    public void hideLoadingMessage() {
        // Dismisses the helper rather than calling show with false as hideLoading does.
        loadingHelper.dismiss();
    }

    public VodItem getCurrentArticle() {
        return currentArticle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading and dialog helpers are created first, so later steps and subclass code can
        // show messages right after super.onCreate returns.
        loadingHelper = new LoadingHelper(getApplicationContext(), getSupportFragmentManager(), getString(R.string.loading));
        dialogHelper = new DialogHelper(getApplicationContext(), getSupportFragmentManager());
        mediaRouter = MediaRouter.getInstance(getApplicationContext());

        // [CAST]Récupère la référence vers le gestionnaire de cast
        castManager = com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager.initialize(getApplicationContext(),
                VODE.CAST_RECEIVER_APP_ID, VODECastControllerActivity.class);
        // [CAST]Configure le mini controller
        miniController = (MiniController) findViewById(R.id.miniController1);
        // The mini controller is only attached if the layout holding miniController1 is already
        // set when this runs. Otherwise miniController stays null.
        if (miniController != null) {
            castManager.a(miniController);
        }
        // playbackListener and castConsumer are created here because onResume and onPause use them
        // without null checks.
        playbackListener = new ActivityPlaybackListener(this);
        castConsumer = new CastConsumerAdapter(this);
        // Called once per activity creation, after the consumer and listener exist and before the
        // receiver is built.
        castManager.p();
        castReceiver = new PlaybackBroadcastReceiver(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // castManager.a fills castMenuItem from the menu entry, which must be
        // media_route_menu_item.
        castMenuItem = castManager.a(menu, R.id.media_route_menu_item);
        // The menu entry must declare CustomMediaRouteActionProvider and a CustomMediaRouteButton
        // action view. Otherwise these casts throw ClassCastException.
        CustomMediaRouteActionProvider mr = (CustomMediaRouteActionProvider) MenuItemCompat.getActionProvider(castMenuItem);
        CustomMediaRouteButton cb = (CustomMediaRouteButton) castMenuItem.getActionView();
        // The route dialog factory gets a CastRouteCallback that holds this activity and the
        // button.
        mr.setDialogFactory(new CustomMediaRouteDialogFactory(new CastRouteCallback(this, cb)));
        // Runs after castMenuItem is set, so the cast icon's visibility and the tutorial are
        // decided as soon as the menu exists.
        updateMenuItems();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The mini controller and cast manager are detached from each other in both directions,
        // only when both exist and before super.onDestroy runs.
        if (castManager != null && miniController != null) {
            miniController.b(castManager);
            castManager.b(miniController);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The handler is paused first, so screen changes posted while paused are held until
        // onResume.
        mHandler.pause();
        // The listener is unregistered and castConsumer removed, which onResume undoes by
        // registering and adding them again.
        playbackListener.unregister();
        castManager.e();
        castManager.b(castConsumer);
    }

    @Override
    public void onResume() {
        super.onResume();
        // [CAST]Retrouve le gestionnaire de cast et du contrôle distant
        castManager = com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager.getInstance();
        // castManager is read again from the singleton, and the consumer is only added when that
        // instance is not null.
        if (castManager != null) {
            // Ajoute l'observateur de cast
            castManager.a(castConsumer);
            castManager.d();
        }
        // playbackListener must already exist, which onCreate guarantees.
        playbackListener.register();
        // The handler resumes last, after the listener and consumer are attached again, so held
        // screen changes run only once the cast hooks are back.
        mHandler.resume();

    }
}
