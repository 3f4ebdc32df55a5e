/*
 * Shows the payment confirmation for the video that MainActivity reports as current, either as a
 * styled dialog or as a full screen with its own action bar title, chosen by VODE.a(...).
 * onCreateView binds the views and sets deviceAvailable from the playback position (HD or SD) and
 * the video's device flags. onActivityCreated then fills the title, price, cover and device icons,
 * and calls updatePaymentInfo. updatePaymentInfo picks a payment mode from the four argument
 * strings and stores it in the static paymentType that getPaymentType exposes. The confirm button
 * runs purchase, which needs the conditions box checked. It then starts a registration or TVOD
 * task, or opens the target dialog or an alert, and closes the fragment.
 */
package com.orange.vode.fr.vode.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.toolbox.ImageLoader;
import com.android.toolbox.Logger;
import com.cytavex.hss.HSSAgent;
import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.VODE;
import com.orange.vode.fr.vode.activity.MainActivity;
import com.orange.vode.fr.vode.auth.SessionManager;
import com.orange.vode.fr.vode.image.OfferRegistry;
import com.orange.vode.fr.vode.image.PaymentListener;
import com.orange.vode.fr.vode.image.PlaybackSession;
import com.orange.vode.fr.vode.image.PurchaseListener;
import com.orange.vode.fr.vode.image.RegisterTerminalTask;
import com.orange.vode.fr.vode.image.TvodPurchaseTask;
import com.orange.vode.fr.vode.model.GiftRecord;
import com.orange.vode.fr.vode.model.VodItem;
import com.orange.vode.fr.vode.utils.TextJoiner;
import com.orange.vode.fr.vode.utils.VodeUrls;

import java.util.Objects;

public class DialogPaymentInfoFragment extends AbstractFragment implements View.OnClickListener {

    private final static String logTag = DialogPaymentInfoFragment.class.getSimpleName();
    /**
     * Only ever set to true, in onCreateView, and never reset. In purchase it decides between
     * starting RegisterTerminalTask and showing the target dialog or starting a TVOD purchase.
     */
    private boolean deviceAvailable = false;
    /**
     * Set to true before a terminal registration and to false on the TVOD path without an
     * available device. That false value is what TvodPurchaseTask receives.
     */
    private boolean purchasing;

    private TextView titleView,
            priceView,
            paymentTypeView,
            paymentPriceView,
            daysToReadView,
            cgvTextView,
            dispoView,
            prepaidUnavailableView;
    private ImageView coverImage, csaImage, tvIcon, tabletIcon, mobileIcon;
    private CheckBox cgvCheckBox;
    private TextView extraTitleView;
    private TextView unavailableOnCletvText;
    private Button confirmButton,
            cancelButton;
    private MainActivity mainActivity;
    private String previousTitle;
    private VodItem currentVideo;

    /**
     * Stores the four strings under fixed keys that updatePaymentInfo reads back. The charges are
     * compared as text with "0.0", so callers must pass them in that textual form.
     */
    public static DialogFragment newInstance(String charge, String debit, String solde, String situation) {
        Bundle args = new Bundle();
        args.putString("prepaidcharge", charge);
        args.putString("postpaidcharge", debit);
        args.putString("solde", solde);
        args.putString("situation", situation);

        DialogPaymentInfoFragment fragment = new DialogPaymentInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Static, so it is shared by every instance and outlives the fragment. It starts as postpaid
     * and is overwritten by each call to updatePaymentInfo.
     */
    private static String paymentType = VodeUrls.POSTPAID_MODE;

    public static String getPaymentType() {
        return paymentType;
    }

    /**
     * The first matching rule wins. A situation of "unavailable" forces invoice mode whatever the
     * charges are. A null or "0.0" prepaid charge gives invoice mode. A null postpaid charge, or
     * "0.0" with a non-null balance, gives prepaid mode. Anything else is mixed, which also
     * records PREPAID_MODE. For example, pre "5.0", post "0.0" and a null balance fall through to
     * mixed. The price comes from VideoSheetFragment.getPrice() and is formatted into each string.
     */
    private void updatePaymentInfo() {
        Bundle args = this.getArguments();
        String pre = args.getString("prepaidcharge");
        String post = args.getString("postpaidcharge");
        String solde = args.getString("solde");
        String situation = args.getString("situation");
        float priceFl = VideoSheetFragment.getPrice();

        // Only this branch makes the prepaid-unavailable notice visible; the other branches leave
        // it as the layout set it.
        if (situation != null && situation.equalsIgnoreCase("unavailable")) {
            prepaidUnavailableView.setVisibility(View.VISIBLE);
            paymentTypeView.setText(getActivity().getString(R.string.payment_mode_invoice));
            paymentType = VodeUrls.POSTPAID_MODE;
            paymentPriceView.setText(getActivity().getString(R.string.payment_details_mode_postpaid, priceFl));
        } else if (pre == null || pre.equalsIgnoreCase("0.0")) { // no prepaidcharge
            paymentTypeView.setText(getActivity().getString(R.string.payment_mode_invoice));
            paymentType = VodeUrls.POSTPAID_MODE;
            paymentPriceView.setText(getActivity().getString(R.string.payment_details_mode_postpaid, priceFl));
        } else if (post == null || (post.equalsIgnoreCase("0.0") && solde != null)) { // prepaidcharge without postpaidcharge
            paymentTypeView.setText(getActivity().getString(R.string.payment_mode_prepaid, solde));
            paymentType = VodeUrls.PREPAID_MODE;
            paymentPriceView.setText(getActivity().getString(R.string.payment_details_mode_prepaid, priceFl));
        } else { // prepaidcharge with postpaidcharge
            paymentTypeView.setText(getActivity().getString(R.string.payment_mode_mixt, pre, post));
            paymentType = VodeUrls.PREPAID_MODE;
            // In mixed mode the ESTTVQW catalog shows the buy-price text rather than the mixed
            // payment details.
            if ("ESTTVQW".equalsIgnoreCase(currentVideo.getPrimaryCatalogId())) {
                paymentPriceView.setText(getActivity().getString(R.string.buy_mode_price, priceFl));
            } else {
                paymentPriceView.setText(getActivity().getString(R.string.payment_details_mode_mixt, priceFl));
            }
        }
        // When HSSAgent.isEnvironmentSafe() returns true, the root availability text is shown and
        // none of the device checks below run.
        if (HSSAgent.isEnvironmentSafe()) {
            dispoView.setVisibility(View.VISIBLE);
            dispoView.setText(getActivity().getResources().getString(R.string.payment_mode_dispo_root));
        } else if (PlaybackSession.getInstance().getPosition() == VideoSheetFragment.HD_MODE) {
            if (!currentVideo.isSmartphoneHd() && !currentVideo.isTabletHd()) {
                if (currentVideo.isDongleHd() && currentVideo.isStbHd()) {
                    dispoView.setVisibility(View.VISIBLE);
                    dispoView.setText(getActivity().getResources().getString(R.string.payment_mode_dispo_stb_and_cletv));
                }
                else if (currentVideo.isStbHd()) {
                    dispoView.setVisibility(View.VISIBLE);
                    dispoView.setText(getActivity().getResources().getString(R.string.payment_mode_dispo_tvonly));
                }
            } else {
                // With VODE.a false, or the tablet HD flag set, the HD TV text is shown unless
                // VODE.c is true and the smartphone HD flag is off. With VODE.a true and no tablet
                // HD flag, the unsupported text is shown.
                if (!VODE.a((Context) getActivity()) || currentVideo.isTabletHd() ) {
                    if (!VODE.c(getActivity()) || currentVideo.isSmartphoneHd()) {
                        dispoView.setVisibility(View.VISIBLE);
                        dispoView.setText(getActivity().getResources().getString(R.string.payment_mode_dispo_hdtv));
                    } else {
                        dispoView.setVisibility(View.VISIBLE);
                        dispoView.setText(getActivity().getResources().getString(R.string.payment_mode_dispo_unsupported));
                    }
                } else {
                    dispoView.setVisibility(View.VISIBLE);
                    dispoView.setText(getActivity().getResources().getString(R.string.payment_mode_dispo_unsupported));
                }
            }
        } else if (PlaybackSession.getInstance().getPosition() == VideoSheetFragment.SD_MODE) {
            if (!currentVideo.isSmartphoneSd() && !currentVideo.isTabletSd()) {
                if (currentVideo.isDongleSd() && currentVideo.isStbSd()) {
                    dispoView.setVisibility(View.VISIBLE);
                    dispoView.setText(getActivity().getResources().getString(R.string.payment_mode_dispo_stb_and_cletv));
                }
                else if (currentVideo.isStbSd()) {
                    dispoView.setVisibility(View.VISIBLE);
                    dispoView.setText(getActivity().getResources().getString(R.string.payment_mode_dispo_tvonly));
                }
            } else {
                if (!VODE.a((Context) getActivity()) || currentVideo.isTabletSd( )) {
                    if (!VODE.c(getActivity()) || currentVideo.isSmartphoneSd()) {
                        // Do nothing
                    } else {
                        dispoView.setVisibility(View.VISIBLE);
                        dispoView.setText(getActivity().getResources().getString(R.string.payment_mode_dispo_unsupported));
                    }
                } else {
                    dispoView.setVisibility(View.VISIBLE);
                    dispoView.setText(getActivity().getResources().getString(R.string.payment_mode_dispo_unsupported));
                }
            }
        }
    }

    /**
     * MainActivity displays the general conditions dialog; this fragment stays open underneath.
     */
    private void showCgv() {
        DialogCGVFragment fd = new DialogCGVFragment();
        mainActivity.showCgvDialog(fd);
    }

    private void showMustAcceptConditions() {
        mainActivity.showAlert(mainActivity.getString(R.string.must_accept_conditions_title), mainActivity.getString(R.string.must_accept_conditions), null);
    }

    /**
     * Nothing is bought until the conditions box is checked. SVODLBPLAY videos take the
     * subscription path; every other catalog takes the TVOD path. Once the box is checked, every
     * path ends by closing this fragment.
     */
    private void purchase() {
        if (!cgvCheckBox.isChecked()) {
            showMustAcceptConditions();
        }
        else {
            if (currentVideo.getPrimaryCatalogId().equalsIgnoreCase("SVODLBPLAY")) {
                if (deviceAvailable) {
                    Logger.verbose("TRACE ACHAT", "TRACACHAT : paymentinfo / SVOD available device");

                    purchasing = true;
                    if (hostActivity != null) {
                        hostActivity.showProgress();
                    }
                    // The activity is cast to PurchaseListener, so the host must implement it.
                    // requireNonNull throws if OfferRegistry has no instance.
                    new RegisterTerminalTask(Objects.requireNonNull(OfferRegistry.getInstance()), getActivity(), (PurchaseListener) getActivity()).execute();

                }
                else {
                    Logger.verbose("TRACE ACHAT", "TRACACHAT : paymentinfo / SVOD NOT available device");

                    // Pass offer lookup, HD first then SD; the result is not used
                    if (currentVideo.getHdMasterValue("PASS") != null) {
                        currentVideo.getHdMasterValue("PASS");
                    } else {
                        currentVideo.getSdMasterValue("PASS");
                    }
                    // Users flagged as nomad-restricted get a warning alert instead of the target
                    // device dialog.
                    if(!SessionManager.getInstance().getCurrentUser().isNomadRestricted()) {
                        ((MainActivity) getActivity()).showTargetDialog(false, false);
                    }else {
                        String title = getResources().getString(R.string.warning);
                        ((MainActivity) getActivity()).showAlert(title,getResources().getString(R.string.PFS_AUTH_VOD_NOMAD_STB_URL),null);
                    }
                }
            }
            else {// purchase tvod
                // The matching offer, if any, decides the path when the device is not available.
                GiftRecord gr = OfferRegistry.getInstance().findMatchingOffer(currentVideo);

                /* Make a check if terminal is available for TVOD offer */
                if (!deviceAvailable ) {
                    purchasing = false;
                    if (gr != null) {
                        Logger.verbose("TRACE ACHAT", "TRACACHAT : paymentinfo / TVOD NOT available device with ticket");
                        if(!SessionManager.getInstance().getCurrentUser().isNomadRestricted()) {
                            ((MainActivity) getActivity()).showTargetDialog(false, false);
                        }else {
                            String title = getResources().getString(R.string.warning);
                            ((MainActivity) getActivity()).showAlert(title,getResources().getString(R.string.PFS_AUTH_VOD_NOMAD_STB_URL),null);                        }

                    } else {
                        Logger.verbose("TRACE ACHAT", "TRACACHAT : paymentinfo / TVOD NOT available device withOUT ticket");

                        // With no matching offer, the purchase task starts with a null offer
                        // argument and purchasing set to false.
                        new TvodPurchaseTask(Objects.requireNonNull(OfferRegistry.getInstance()), getActivity(), (PaymentListener) getActivity(), currentVideo, null, purchasing).execute();
                    }
                }
                else if (deviceAvailable) {
                    Logger.verbose("TRACE ACHAT", "TRACACHAT : paymentinfo / TVOD available device");

                    purchasing = true;
                    if (hostActivity != null) {
                        hostActivity.showProgress();
                        // The host activity serves as both the context and the listener of the
                        // registration task.
                        new RegisterTerminalTask(Objects.requireNonNull(OfferRegistry.getInstance()), hostActivity, hostActivity).execute();
                    }
                }
            }
            // Runs right after any task starts; the fragment closes the same way the cancel button
            // closes it.
            if (VODE.a((Context) getActivity())) {
                dismiss();
            } else {
                ((MainActivity) getActivity()).onBackPressed();
            }
        }
    }

    /**
     * Runs after onCreateView, so the views used here are already bound. The current video is
     * fetched again from MainActivity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getArguments();

            currentVideo = ((MainActivity) getActivity()).getCurrentVideo();

            if (currentVideo != null) {
                // Joins the subtitle and duration, using the minutes resource for the unit.
                String additionalInfos = TextJoiner.joinValues(currentVideo.getSubtitle(), currentVideo.getDuration(), R.string.minutes, getActivity());
                if (currentVideo.getPrimaryCatalogId().equalsIgnoreCase("ESTTVQW")) {
                    daysToReadView.setText(R.string.DelayBuyArtcle);
                } else {
                    daysToReadView.setText(R.string.DelayToWatch);
                }
                // The price and extra title views may be missing from the layout variant, hence
                // the null checks.
                if (priceView != null) {
                    priceView.setText(getActivity().getString(R.string.price, VideoSheetFragment.getPrice()));
                }
                if (extraTitleView != null) {
                    extraTitleView.setText(additionalInfos);
                }
                ImageLoader.loadImage(currentVideo.getCoverUrl(), coverImage);
                // The video's rank is passed as the level of the rating drawable.
                csaImage.getDrawable().setLevel(currentVideo.getRank());
                titleView.setText(currentVideo.getDisplayName());
                // The HD or SD label replaces the joined text set above. Each device icon shows
                // only if the video supports that device at the current quality.
                if (PlaybackSession.getInstance().getPosition() == VideoSheetFragment.HD_MODE) {
                    extraTitleView.setText("HD");
                    mobileIcon.setVisibility(currentVideo.isSmartphoneHd() ? View.VISIBLE : View.GONE);
                    tabletIcon.setVisibility(currentVideo.isTabletHd() ? View.VISIBLE : View.GONE);
                    tvIcon.setVisibility(currentVideo.isStbHd() ? View.VISIBLE : View.GONE);
                    // The notice is shown when the dongle flag for the current quality is off.
                    unavailableOnCletvText.setVisibility( currentVideo.isDongleHd() ? View.GONE : View.VISIBLE);
                } else {
                    extraTitleView.setText("SD");
                    mobileIcon.setVisibility(currentVideo.isSmartphoneSd() ? View.VISIBLE : View.GONE);
                    tabletIcon.setVisibility(currentVideo.isTabletSd() ? View.VISIBLE : View.GONE);
                    tvIcon.setVisibility(currentVideo.isStbSd() ? View.VISIBLE : View.GONE);
                    unavailableOnCletvText.setVisibility( currentVideo.isDongleSd() ? View.GONE : View.VISIBLE);
                }
            }
        // Runs even when no current video was found.
        updatePaymentInfo();
    }

    /**
     * Views are matched by id. Cancel closes the fragment the same way purchase does: dismiss when
     * VODE.a is true, back navigation otherwise.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == cgvTextView.getId()) {
            showCgv();
        } else if (v.getId() == confirmButton.getId()) {
            purchase();
        } else if (v.getId() == cancelButton.getId()) {
            if (!VODE.a((Context) getActivity()))
                getActivity().onBackPressed();
            else
                dismiss();
        }

    }
    /**
     * The activity is cached for showCgv, the alerts and the menu. The dialog style applies only
     * when VODE.a is true.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        if (VODE.a((Context) getActivity())) {
            setStyle(R.style.CustomDialogTheme, R.style.CustomDialogTheme);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_fragment_info_paiement, container, false);
        titleView = (TextView) v.findViewById(R.id.video_title1);
        priceView = (TextView) v.findViewById(R.id.video_price);
        prepaidUnavailableView = (TextView) v.findViewById(R.id.payment_prepaid_unavailable);
        dispoView = (TextView) v.findViewById(R.id.payment_dispo);
        paymentTypeView = (TextView) v.findViewById(R.id.payment_type);
        paymentPriceView = (TextView) v.findViewById(R.id.payment_price);
        daysToReadView = (TextView) v.findViewById(R.id.video_days_to_read);

        cgvTextView = (TextView) v.findViewById(R.id.cgv_txt);
        // The conditions string is parsed as HTML, so it can carry markup such as a link style.
        cgvTextView.setText(Html.fromHtml(getResources().getString(R.string.read_and_accept_sales_conditions)));
        cgvTextView.setOnClickListener(this);

        cgvCheckBox = (CheckBox) v.findViewById(R.id.cgv_box);
        csaImage = (ImageView) v.findViewById(R.id.video_csa);
        coverImage = (ImageView) v.findViewById(R.id.video_cover);
        tvIcon = (ImageView) v.findViewById(R.id.tv_icon);
        tabletIcon = (ImageView) v.findViewById(R.id.tab_icon);
        mobileIcon = (ImageView) v.findViewById(R.id.mobile_icon);
        unavailableOnCletvText = (TextView) v.findViewById(R.id.txt_video_unavailable_on_cletv);
        extraTitleView = (TextView) v.findViewById(R.id.video_title_extra1);
        TextView itemTitle = (TextView) v.findViewById(R.id.txt_title);
        // The layout may lack this title view.
        if(itemTitle!=null){
            itemTitle.setText(R.string.info_payment_title);
        }
        confirmButton = (Button) v.findViewById(R.id.btn_ok);
        cancelButton = (Button) v.findViewById(R.id.btn_cancel);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Full-screen mode: rebuilding the menu lets onPrepareOptionsMenu hide the account item.
        // The current action bar title is saved so onDetach can restore it.
        if (!VODE.a((Context) getActivity())) {
            ((AppCompatActivity) getActivity()).supportInvalidateOptionsMenu();
            previousTitle = (String) ((MainActivity) getActivity()).getSupportActionBar().getTitle();
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.info_payment_title));
        }
        currentVideo = ((MainActivity) getActivity()).getCurrentVideo();
        Logger.verbose("TRACE ACHAT", "TRACACHAT : paymentinfo / article : " + (currentVideo != null ? currentVideo.getId() : null));
        // Example: HD position with VODE.a true, no tablet HD flag but the smartphone HD flag set,
        // falls to the else-if and marks the device available.
        if (currentVideo != null) {
            if (PlaybackSession.getInstance().getPosition() == VideoSheetFragment.HD_MODE) {
                if (VODE.a((Context) getActivity()) && currentVideo.isTabletHd()) {
                    deviceAvailable = true;
                }
                else if (currentVideo.isSmartphoneHd()) {
                    deviceAvailable = true;
                }
            }
            else {
                if (VODE.a((Context) getActivity()) && currentVideo.isTabletSd()) {
                    deviceAvailable = true;
                }
                else if (currentVideo.isSmartphoneSd()) {
                    deviceAvailable = true;
                }
            }
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Logs the activity and view at error level before the keyboard is hidden.
        Logger.error(logTag, "onDestroyView activity:" + getActivity() + " view:" + getView());
        // The keyboard is hidden only while both the activity and the view exist; the token comes
        // from the fragment's view.
        if (getActivity() != null && getView() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onDetach() {

        // Restores the title saved in onCreateView. If none was saved, as in dialog mode, the
        // app's default action bar title is set.
        if (!TextUtils.isEmpty(previousTitle))
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(previousTitle);
        else
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.app_name_actionbar);
        super.onDetach();
    }

    /**
     * The home button acts as back navigation; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * mainActivity is fetched again if onCreate has not cached it, then the account menu entry is
     * hidden.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (mainActivity == null)
            mainActivity = (MainActivity) getActivity();
        mainActivity.setAccountMenuVisible(false);
    }



}
