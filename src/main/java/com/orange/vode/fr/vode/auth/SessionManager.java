/*
 * Keeps one app-wide sign-in session and routes every screen that needs a user through it.
 * handleRequest stores the request code and hands off to an access method per screen. Each access
 * method reads logStatus and loginStep and either shows a login dialog, starts an explicit or
 * implicit login, or opens the requested screen. Results of the authentication library arrive in
 * stateChanged, which applies the new identity, raises logStatus and loads rents. Failures and
 * user-info loads go through onUserInfoLoaded into processUserInfo, which turns errorCode into a
 * warning or opens the screen for the saved requestCode. init(context) and setActivity or attach
 * must run before the rest, because most methods read context, userInfo and cast activity to
 * MainActivity.
 */
package com.orange.vode.fr.vode.auth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.android.toolbox.Logger;
import com.android.toolbox.validation.Validator;
import com.orange.authentication.manager.OLAuthenticationListener;
import com.orange.authentication.manager.OLAuthenticationManager;
import com.orange.authentication.manager.OLAuthenticationState;
import com.orange.authentication.manager.OLBadNetworkException;
import com.orange.authentication.manager.OLIdentityOrigin;
import com.orange.authentication.manager.OLNoIdentityException;
import com.orange.authentication.manager.OLNoNetworkException;
import com.orange.authentication.manager.OLStateChangedException;
import com.orange.authentication.manager.OLUssoCookieIdentity;
import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.activity.MainActivity;
import com.orange.vode.fr.vode.async.UserInfoListener;
import com.orange.vode.fr.vode.async.UserInfoTask;
import com.orange.vode.fr.vode.fragments.BaseDialogFragment;
import com.orange.vode.fr.vode.fragments.ConnexionForTabsFragment;
import com.orange.vode.fr.vode.fragments.DialogAskPwdFragment;
import com.orange.vode.fr.vode.fragments.DialogConnexionFragment;
import com.orange.vode.fr.vode.fragments.DialogMessageFragment;
import com.orange.vode.fr.vode.fragments.DialogMyAccountFragment;
import com.orange.vode.fr.vode.fragments.FavorisFragment;
import com.orange.vode.fr.vode.fragments.MyAccountForTabsFragment;
import com.orange.vode.fr.vode.fragments.MyVideoRentsNewTVFragment;
import com.orange.vode.fr.vode.image.ErrorReportTask;
import com.orange.vode.fr.vode.image.NotificationManager;
import com.orange.vode.fr.vode.image.OfferRegistry;
import com.orange.vode.fr.vode.image.PlaybackSession;
import com.orange.vode.fr.vode.image.RentsLoadTask;
import com.orange.vode.fr.vode.image.ReloadListener;
import com.orange.vode.fr.vode.image.ServiceLocator;
import com.orange.vode.fr.vode.model.ContentStore;
import com.orange.vode.fr.vode.model.VodItem;
import com.orange.vode.fr.vode.utils.RemoteControlTask;

import java.util.List;
import java.util.Objects;

import org.apache.http.Header;

/**
 * One shared instance is the listener for the authentication manager, for UserInfoTask
 * (refreshUserInfo passes this) and for RentsLoadTask (stateChanged passes this), so all login
 * outcomes land in the same state fields.
 */
public class SessionManager implements OLAuthenticationListener, UserInfoListener, ReloadListener {
    /**
     * Static flag set by accessRentOrPlay just before its implicit login; a READY in stateChanged
     * consumes it and goes straight to accessRentNewTV instead of the normal login completion;
     * logout and the state-changed failure path clear it.
     */
    private static boolean implicitLoginPending = false;
    /**
     * The four values updateNetworkState can store in networkState, checked in that method's
     * order: WIFI first, then BAD, then CONNECTED, else NONE.
     */
    public static int NETWORK_CONNECTED = 0;
    public static int NETWORK_WIFI = 1;
    public static int NETWORK_BAD = 2;
    public static int NETWORK_NONE = 3;
    /** The connection types of getConnectionType(): the network states above. */
    public static int CONNECTION_MOBILE = NETWORK_CONNECTED;
    public static int CONNECTION_WIFI = NETWORK_WIFI;

    /**
     * Created lazily by getInstance; the private constructor leaves no other way to obtain one.
     */
    private static SessionManager instance;

    /**
     * Cast to MainActivity throughout, so it must be that class; detach sets it to null.
     */
    Activity activity;
    Context context;
    /**
     * Created once in init; getCurrentUser fills its identity from storage on demand and
     * applyIdentity replaces it.
     */
    private Account userInfo;
    /**
     * Only assigned in init, so setAllowedInCountry needs init to have run first.
     */
    private SharedPreferences rightAccessPrefs;
    /**
     * Stays true until init reads the stored value, which also defaults to true.
     */
    private boolean allowedInCountry = true;
    /**
     * -1 until the first updateNetworkState call; isNetworkJustConnected compares the old value
     * with a fresh one.
     */
    private int networkState = -1;
    /**
     * Receives every fragment this class shows; set by handleRequest when a non-null one is
     * passed, or taken from activity for some request codes and by sendPlayRequest.
     */
    LoginCallback navigator;
    /**
     * The access methods treat -1 as no attempt yet (show a dialog), 0 and 12 as credentials
     * arriving in params, 10 as an implicit-login choice arriving, and 14 as a nomad user in the
     * rent-on-TV flow; they move it to 1, 11 or 13 when a login starts. onUserInfoLoaded and
     * createBadLoginDialog put it back to -1.
     */
    int loginStep;
    /**
     * Set from the error argument of onUserInfoLoaded; processUserInfo overrides it with 2 or 3
     * when the network is missing or bad, and reset clears it.
     */
    private int errorCode = 0;
    /**
     * Last request handled; processUserInfo uses it to pick where to go after a login. -1 means a
     * plain refresh, and login() turns 2 into 6.
     */
    int requestCode = -1;
    String savedLogin = null;
    String savedPassword = null;
    /**
     * 0 is not logged in, 1 is a silent (implicit) connection and 2 is an explicit login/password,
     * as set in stateChanged; isLoggedIn and isFullyLogged read it.
     */
    private int logStatus = 0;
    /**
     * True until the first READY in stateChanged; while true, attach starts an implicit login and
     * a FAILURE is reported with the quiet code 8 instead of an explicit-login error.
     */
    boolean loginAtStart = true;

    /**
     * hasTooManyRetries compares it with 3; reset clears its lowest bit.
     */
    int retryCount = 0;

    /**
     * Built with this instance; onUserInfoLoaded posts message 2 to it when retries are not
     * exhausted.
     */
    public Handler handler = new ReadyHandler(this);

    /**
     * The OK button gets a ConditionalCallbackListener bound to this session and to the navigator
     * passed in, not necessarily the current field.
     */
    DialogMessageFragment createMessageDialog(String title, String text, LoginCallback navigator) {
        DialogMessageFragment dialog = new DialogMessageFragment();
        dialog.setTitle(title);
        dialog.setMessage(text);
        dialog.setPositiveButton(activity.getResources().getString(R.string.ok),
                new ConditionalCallbackListener(this, navigator));

        return dialog;
    }

    /**
     * Private so that getInstance is the only way to create the session.
     */
    private SessionManager() {
    }

    /**
     * Swaps in a new identity: it reads the stored one for cookie logging, drops notification
     * subscriptions when the login changes, clears userInfo, sets and stores the new identity,
     * then refreshes the account menu. A null identity keeps the stored one and puts the session
     * back to logged out.
     */
    private void applyIdentity(OLUssoCookieIdentity id) {
        if(id != null) {
            String previousCookie = null;
            String newCookie = null;
            OLUssoCookieIdentity previousIdentity;
            // Same monitor as the save below and the cookie update in updateCookieFromHeaders, so
            // this read does not interleave with those writes; implicitLogin runs on another
            // thread.
            synchronized (this) {
                previousIdentity = LoginUtils.loadIdentity(context);
            }
            if(previousIdentity != null && id != null) {
                previousCookie = LoginUtils.extractCookie(previousIdentity, null);
                newCookie = LoginUtils.extractCookie(id, activity);
                // The cookie comparison is only logged and has no effect on the state that
                // follows.
                if(previousCookie != null && newCookie != null) {
                    Logger.verbose("Cookie saved length : " + previousCookie.length());
                    Logger.verbose("Cookie saved is same as id : " + (newCookie.equalsIgnoreCase(previousCookie)));
                }
            }

            // A stored login that differs, ignoring case, from the identity's "pulo" extra value
            // means another account; the unsubscribe runs before userInfo.clear() below.
            if(userInfo != null && userInfo.getLogin() != null && id != null
               && !userInfo.getLogin().equalsIgnoreCase(id.getExtraWassupValue("pulo"))) {
                // The current user has switched to a new Account
                NotificationManager.getInstance().unsubscribe(activity);
            }

            // Clearing before setIdentity keeps fields of the previous account from surviving into
            // the new one.
            userInfo.clear();
            userInfo.setIdentity(id);
            synchronized (this) {
                LoginUtils.saveIdentity(context, id);
            }
            // The length check guards substring(0, 5), which would throw
            // StringIndexOutOfBoundsException on a cookie shorter than five characters.
            if(newCookie != null && newCookie.length() >= 5)
                ((MainActivity)activity).showStatus("new identity : " + userInfo.getName() + " / cookie : " + newCookie.substring(0, 5) + "...", false);
        }
        else
        {
            // With no identity the session drops to logStatus 0 and loginStep -1, so the next
            // access method shows a login dialog again.
            Logger.error("TRACKAUTHENT", "TRACKAUTHENT can't reset with null identity");
            logStatus = 0;
            loginStep = -1;
            ((MainActivity)activity).showStatus("new identity is NULL, keeping previous one", false);
        }
        ((MainActivity) activity).updateAccountMenu(true);
    }

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * Reports an error of the session (the rent-on-TV replies) to the back end's error log.
     */
    void showError(String message) {
        // Only reports while the network is mobile-connected or on Wi-Fi; each updateNetworkState
        // call reads the system services again.
        if(getInstance().updateNetworkState() ==  SessionManager.NETWORK_CONNECTED
           || getInstance().updateNetworkState() == SessionManager. NETWORK_WIFI) {
            // Prefers the item that is playing; falls back to the article shown in MainActivity.
            VodItem article = PlaybackSession.getInstance().getPlaying();
            if(article == null) {
                article = ((MainActivity)activity).getCurrentArticle();
            }

            // Passes the fixed -2 values and the message to the task, which runs asynchronously
            // after execute().
            ErrorReportTask e = new ErrorReportTask(Objects.requireNonNull(ServiceLocator.getInstance()), activity, article, -2, -2, message);
            e.execute();
        }
    }

    /**
     * Entry for the video-list screen. With logStatus 0 it asks for or processes a login/password,
     * with 1 it asks for or runs an implicit login, and with 2 it opens the video list directly.
     */
    private void accessMyVideos(List<String> params) {
        switch (logStatus) {
            case 0:
                if(loginStep == -1) {
                    ((MainActivity)activity).showStatus("access my videos. Asking explicit connexion", false);

                    DialogConnexionFragment login = createConnexionDialog();
                    navigator.showFragment(login, true, false, false);
                }
                else if(loginStep == 0) {
                    // params holds login, password and keep-connected at indexes 0, 1 and 2; the
                    // null check runs first, and index 2 is read only on the valid path, so a
                    // valid request needs three elements.
                    if(params == null || !Validator.isValid(params.get(0)) || !Validator.isValid(params.get(1)) ) {
                        ((MainActivity)activity).showStatus("access my videos. Bad Login/pwd", false);
                        // createBadLoginDialog also resets loginStep to -1, so the next request
                        // starts again from the connexion dialog.
                        DialogMessageFragment errorfrg = createBadLoginDialog();
                        navigator.showFragment(errorfrg, true, true, false);
                    }
                    else {
                        ((MainActivity)activity).showStatus("access my videos. Processing Login/Pwd", false);
                        // Set before login() so that a repeated call while the login runs matches
                        // neither branch of case 0 and does nothing.
                        loginStep = 1;
                        // Boolean.parseBoolean yields true only for "true" in any case; any other
                        // text, or null, gives false.
                        login(params.get(0), params.get(1), Boolean.parseBoolean(params.get(2)));
                    }
                }
                break;
            case 1:
                // A silent connection exists; the my-account dialog lets the user confirm it
                // before the implicit login.
                if(loginStep == -1) {
                    ((MainActivity)activity).showStatus("access my videos. Asking implicit connexion", false);
                    DialogMyAccountFragment account = createMyAccountDialog();
                    navigator.showFragment(account, true, false, false);
                }
                else if(loginStep == 10) {
                    ((MainActivity)activity).showStatus("access my videos. Processing implicit connexion", false);
                    loginStep = 11;
                    Logger.verbose("TRACKAUTHENT", "TRACKAUTHENT  -  implicit login from accessMyVideoPage");
                    // params must be non-null here, since index 0 carries the keep-connected
                    // choice.
                    implicitLogin(Boolean.parseBoolean(params.get(0)));
                }
                break;
            // Fully logged in: no dialog, the video list opens without a back-stack flag.
            case 2:
                ((MainActivity)activity).showStatus("access my videos. Connected. Proceed to the video list.", false);
                Logger.verbose("TRACE MES VIDEOS", "TRACVID : display after log validated");
                MyVideoRentsNewTVFragment myVideoTab = new MyVideoRentsNewTVFragment();
                navigator.showFragment(myVideoTab, false, false, false);
                break;
        }
    }

    /**
     * Entry for the main-menu bookmark action; same login steps as accessMyVideos, and once fully
     * logged in it toggles the bookmark.
     */
    private void accessMainMenu(List<String> params) {
        switch (logStatus) {
            case 0:
                if(loginStep == -1) {
                    DialogConnexionFragment login = createConnexionDialog();
                    navigator.showFragment(login, true, false, false);
                }
                else if(loginStep == 0) {
                    if(params == null || !Validator.isValid(params.get(0)) || !Validator.isValid(params.get(1)) ) {
                        DialogMessageFragment errorfrg = createBadLoginDialog();
                        navigator.showFragment(errorfrg, true, true, false);
                    }
                    else {
                        loginStep = 1; // tells that login has started
                        login(params.get(0), params.get(1), Boolean.parseBoolean(params.get(2)));
                    }
                }
                break;
            case 1:
                if(loginStep == -1) {
                    DialogMyAccountFragment account = createMyAccountDialog();
                    navigator.showFragment(account, true, false, false);
                }
                else if(loginStep == 10) {
                    loginStep = 11;
                    implicitLogin(Boolean.parseBoolean(params.get(0)));
                }
                break;
            case 2:
                ((MainActivity)activity).toggleBookmark();
                break;
        }
    }

    /**
     * Entry for the favorites screen; same login steps as accessMyVideos, and once fully logged in
     * it opens FavorisFragment.
     */
    private void accessFavorites(List<String> params) {
        switch (logStatus) {
            case 0:
                if (loginStep == -1) {
                    DialogConnexionFragment login = createConnexionDialog();
                    navigator.showFragment(login, true, false, false);
                } else if (loginStep == 0) {
                    if (params == null || !Validator.isValid(params.get(0)) || !Validator.isValid(params.get(1))) {
                        DialogMessageFragment errorfrg = createBadLoginDialog();
                        navigator.showFragment(errorfrg, true, true, false);
                    } else {
                        loginStep = 1; // tells that login has started
                        login(params.get(0), params.get(1), Boolean.parseBoolean(params.get(2)));
                    }
                }
                break;
            case 1:
                if (loginStep == -1) {
                    DialogMyAccountFragment account = createMyAccountDialog();
                    navigator.showFragment(account, true, false, false);
                } else if (loginStep == 10) {
                    loginStep = 11;
                    implicitLogin(Boolean.parseBoolean(params.get(0)));
                }
                break;
            case 2:
                FavorisFragment fav = new FavorisFragment();
                navigator.showFragment(fav, false, false, false);
                break;
        }
    }

    /**
     * Entry for the account page. It uses the tab login fragment instead of a dialog, and with a
     * silent or full connection loginStep 0 means the user asked to switch accounts.
     */
    private void accessMyAccount(List<String> params) {
        switch (logStatus) {
            case 0:
                if(loginStep == -1) {
                    ((MainActivity)activity).showStatus("access my account. Asking login / Pwd.", false);
                    ConnexionForTabsFragment login = createLoginFragment();
                    navigator.showFragment(login, false, false, true);
                }
                else if(loginStep == 0) {
                    // loginStep becomes 1 even when no credentials arrive, so a later call in this
                    // state matches neither branch of case 0.
                    loginStep = 1;

                    // Fewer than three params means the login fragment is still waiting for input.
                    if(params == null || params.size() <= 2) {
                        // Nothing to do ... we are waiting for user input in the login fragment
                    }
                    else {
                        // User has just validated her login/pwd
                        ((MainActivity)activity).showStatus("access my account. Processing login / Pwd.", false);
                        login(params.get(0), params.get(1), Boolean.parseBoolean(params.get(2)));
                    }
                }
                break;
            case 1:
            // Silent and full connections share this path: step 0 shows the login fragment or
            // starts a login, and any other step opens the account page.
            case 2:
                if(loginStep == 0) {
                    if (params == null) {
                        ((MainActivity) activity).showStatus("access my account. Asking login / Pwd.", false);
                        ConnexionForTabsFragment login = createLoginFragment();
                        navigator.showFragment(login, false, false, true);
                    } else {
                        ((MainActivity) activity).showStatus("access my account. Processing login / Pwd.", false);
                        loginStep = 1;
                        login(params.get(0), params.get(1), Boolean.parseBoolean(params.get(2)));
                    }
                }
                else {
                    ((MainActivity) activity).showStatus("access my account. Connected. Proceed to account page.", false);
                    MyAccountForTabsFragment account = createAccountFragment();
                    navigator.showFragment(account, false, false, true);
                }
                break;
        }
    }

    /**
     * Entry for renting or playing. It shows the loading indicator first, whatever branch follows.
     */
    private void accessRentOrPlay(List<String> params) {
        ((MainActivity)activity).showLoading();
        Logger.verbose("In rent start, step : " + loginStep  + " **** mLogStatus : " + logStatus + " ***** mLoginAtStart ? " + loginAtStart);

        switch (logStatus) {
            case 0:
                if(loginStep == -1) {
                    ((MainActivity)activity).showStatus("access rent or play. Asking login / Pwd.", false);
                    DialogConnexionFragment login = createConnexionDialog();
                    navigator.showFragment(login, true, false, false);
                }
                else if(loginStep == 0) {
                    if(params == null || !Validator.isValid(params.get(0)) || !Validator.isValid(params.get(1)) ) {
                        ((MainActivity)activity).showStatus("access rent or play. bad login / Pwd.", false);
                        DialogMessageFragment errorfrg = createBadLoginDialog();
                        navigator.showFragment(errorfrg, false, false, false);
                    }
                    else {
                        ((MainActivity)activity).showStatus("access rent or play. Processing login / Pwd.", false);
                        loginStep = 1; // tells that login has started
                        login(params.get(0), params.get(1), Boolean.parseBoolean(params.get(2)));
                    }
                }
                break;
            case 1:
            case 2:
                // Eligible users whose provider is not MOBILE get an implicit login with
                // implicitLoginPending set, so the READY in stateChanged continues into
                // accessRentNewTV with requestCode 6.
                if(isCurrentUserEligible() && getCurrentUser() != null && !getCurrentUser().getProvider().equalsIgnoreCase("MOBILE")) {
                    implicitLoginPending = true;
                    Logger.verbose("TRACKAUTHENT", "TRACKAUTHENT  -  implicit login from accessRentStart");
                    ((MainActivity)activity).showStatus("access rent or play. Implicit loging to update context.", false);
                    implicitLogin(isKeepConnected());
                }
                else if(getCurrentUser() != null) {
                    ((MainActivity)activity).showStatus("access rent or play. Access denied to current user.", false);
                    // display popup saying user is not allowed
                    if("MOBILE".equalsIgnoreCase(getCurrentUser().getProvider())) {
                       ((MainActivity) activity).showWarning(this.context.getString(R.string.warning_not_newtv, this.context.getResources().getString(R.string.account_type_mobile), SessionManager.getInstance().getCurrentUser().getPhone()));
                    }
                    else {
                        ((MainActivity) activity).showWarning(this.context.getString(R.string.warning_not_newtv, this.context.getResources().getString(R.string.account_type_mail), SessionManager.getInstance().getCurrentUser().getName()));
                    }
                    ((MainActivity)activity).hideLoadingMessage();
                }
                break;
        }
    }

    /**
     * Entry for renting on the new TV. It also runs from stateChanged with null params after an
     * implicit login, so only the steps that read params need them.
     */
    private void accessRentNewTV(List<String> params) {
        ((MainActivity)activity).showLoading();
        Logger.verbose("In rent newTV,step : " + loginStep  + " **** mLogStatus : " + logStatus + " ***** mLoginAtStart ? " + loginAtStart + " ***** user is at home ? " + userInfo.isAtHome());

        switch (logStatus) {
            case 0:
                if(loginStep == -1) {
                    // Reports error 5, which processUserInfo maps to the bad-credentials message,
                    // since a rent needs some connection.
                    onUserInfoLoaded(null, 5);
                }
                break;
            case 1:
                // A silent connection at home gets the semi-implicit confirm dialog; away from
                // home, the next branch asks for the password.
                if(loginStep == -1 && getCurrentUser() != null && userInfo.isAtHome()) {
                    // Semi implicit workflow
                    ((MainActivity)activity).showStatus("access rent or play. Asking semi implicit", false);
                    DialogMyAccountFragment account = createMyAccountDialog();
                    navigator.showFragment(account, true, false, false);
                }
                else if(loginStep == -1) {
                    // Explicit login / pwd workflow
                    ((MainActivity)activity).showStatus("access rent or play. Asking Login/Pwd", false);
                    DialogAskPwdFragment login = createAskPwdDialog();
                    navigator.showFragment(login, true, false, false);
                }
                else if(loginStep == 10) {
                    // Semi implicit result
                    ((MainActivity)activity).showStatus("access rent or play. Processing semi implicit login by performing implicit with current id", false);
                    loginStep = 11;
                    Logger.verbose("TRACKAUTHENT", "TRACKAUTHENT  -  implicit login from accessRentNewTV");
                    // params must be non-null here; index 0 carries the keep-connected choice.
                    implicitLogin(Boolean.parseBoolean(params.get(0)));
                }
                else if(loginStep == 14) {
                    // nomad user
                    ((MainActivity)activity).showStatus("access rent or play. Asking Login/Pwd for nomad user", false);
                    DialogConnexionFragment account = createConnexionDialog();
                    navigator.showFragment(account, true, false, false);
                }
                else if(loginStep == 12 || loginStep == 0) {
                    // nomad login result / explicit login
                    ((MainActivity)activity).showStatus("access rent or play. Processing Login/Pwd", false);
                    loginStep = 13;
                    login(params.get(0), params.get(1), Boolean.parseBoolean(params.get(2)));
                }
                break;
            case 2:
                // A nomad user, away from home, watching an article with no matching offer, has to
                // identify again.
                if(getCurrentUser() != null && !userInfo.isAtHome()
                   && ((MainActivity)activity).getCurrentArticle() != null
                   && OfferRegistry.getInstance().findMatchingOffer(((MainActivity) activity).getCurrentArticle()) == null) {
                    // Case of a nomad user -> we ask him to login with his phone/pwd id !
                    ((MainActivity)activity).showStatus("access rent or play. Asking Login/Pwd for nomad user", false);
                    // Dropping to the silent state with step -1 makes the next pass go through
                    // case 1, where the password dialog result is handled.
                    logStatus = 1;
                    loginStep = -1;

                    DialogAskPwdFragment login = createAskPwdDialog();
                    navigator.showFragment(login, true, false, false);
                }
                else {
                    ((MainActivity)activity).showStatus("access rent or play. Proceed to rent/play workflow", false);
                    // Every other fully logged case goes straight to the rent workflow.
                    startRentWorkflow();
                }
                break;
        }
    }

    /**
     * Shared by accessRentNewTV and processUserInfo case 6, so both paths start renting the same
     * way.
     */
    private void startRentWorkflow() {
        ((MainActivity) activity).startRent();
    }

    /**
     * Account page whose positive button retries the connexion (switch account) and whose negative
     * button resets it (logout).
     */
    private MyAccountForTabsFragment createAccountFragment() {
        MyAccountForTabsFragment account = new MyAccountForTabsFragment();

        account.setCancelable(true);
        account.setTitle(activity.getResources().getString(R.string.identifying));
        account.setPositiveButton(activity.getResources().getString(R.string.switch_account), new ConnexionRetryListener(this));
        account.setNegativeButton(activity.getResources().getString(R.string.logout), new ResetConnexionListener(this));

        return account;
    }

    /**
     * The validate listener gets the fragment itself so it can read what the user typed; cancel
     * goes to DismissConnexionListener.
     */
    private ConnexionForTabsFragment createLoginFragment() {
        ConnexionForTabsFragment login = new ConnexionForTabsFragment();

        login.setCancelable(true);
        login.setTitle(activity.getResources().getString(R.string.identifying));
        login.setPositiveButton(activity.getResources().getString(R.string.validate),
                new ConnexionTabsDialogListener(this, login));
        login.setNegativeButton(activity.getResources().getString(R.string.cancel), new DismissConnexionListener(this));

        return login;
    }

    /**
     * Login dialog used by most access methods; validate is bound to the dialog, cancel to
     * CancelLoginListener.
     */
    private DialogConnexionFragment createConnexionDialog() {
        DialogConnexionFragment login = new DialogConnexionFragment();

        login.setCancelable(true);
        login.setTitle(activity.getResources().getString(R.string.identifying));
        login.setPositiveButton(activity.getResources().getString(R.string.validate), new ConnexionDialogListener(this, login));
        login.setNegativeButton(activity.getResources().getString(R.string.cancel), new CancelLoginListener(this));

        return login;
    }

    /**
     * Confirmation dialog for an implicit login; its listener receives the dialog to read the
     * user's choice.
     */
    private DialogMyAccountFragment createMyAccountDialog() {
        DialogMyAccountFragment account = new DialogMyAccountFragment();

        account.setCancelable(true);
        account.setTitle(activity.getResources().getString(R.string.identifying));
        account.setPositiveButton(activity.getResources().getString(R.string.validate), new MyAccountDialogListener(this, account));
        account.setNegativeButton(activity.getResources().getString(R.string.cancel), new CancelDialogListener(this));

        return account;
    }

    /**
     * Password dialog for the rent-on-TV flow; cancel goes to ResetDialogListener.
     */
    private DialogAskPwdFragment createAskPwdDialog() {
        DialogAskPwdFragment askPwd = new DialogAskPwdFragment();

        askPwd.setCancelable(true);
        askPwd.setTitle(activity.getResources().getString(R.string.identifying));
        askPwd.setPositiveButton(activity.getResources().getString(R.string.validate), new AskPwdDialogListener(this, askPwd));
        askPwd.setNegativeButton(activity.getResources().getString(R.string.cancel), new ResetDialogListener(this));

        return askPwd;
    }

    /**
     * Resets loginStep to -1 as a side effect, so whatever follows the error starts the login flow
     * again.
     */
    private DialogMessageFragment createBadLoginDialog() {
        loginStep = -1;

        DialogMessageFragment error = createMessageDialog(
                activity.getResources().getString(R.string.error_popup_title),
                activity.getResources().getString(R.string.auto_login_error), navigator);

        return error;
    }

    /**
     * Records requestCode first because processUserInfo reads it after an asynchronous login, then
     * dispatches by code: 8 videos, 5 main menu, 2 rent or play, 0 favorites, 4 account, 6 rent on
     * TV, 3 logout. Any other code only updates requestCode.
     */
    public void handleRequest(int requestCode, List<String> params, LoginCallback navigator) {
        this.requestCode = requestCode;
        if(navigator != null) {
            this.navigator = navigator;
        }
        else if(requestCode == 0 || requestCode == 8 || requestCode == 2) {
            this.navigator = (LoginCallback) activity;
        }

        switch (requestCode) {
            case 8:
                accessMyVideos(params);
                break;
            case 5:
                accessMainMenu(params);
                break;
            case 2:
                accessRentOrPlay(params);
                break;
            case 0:
                accessFavorites(params);
                break;
            case 4:
                accessMyAccount(params);
                break;
            case 6:
                accessRentNewTV(params);
                break;
            case 3:
                logout();
                break;
        }
    }

    /**
     * Plain setter; it starts no login, unlike attach.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * The main screen the session reports to. At start-up (until a first READY) it also signs in
     * again: with the stored identity when there is one, else implicitly.
     */
    public void attach(Activity activity) {
        setActivity(activity);
        // loginAtStart turns false only on the first READY in stateChanged, so each attach before
        // that starts another implicit login.
        if (loginAtStart) {
            implicitLogin(isKeepConnected());
        }
    }

    /**
     * The singleton drops its activity reference; later code that casts activity needs a new
     * attach.
     */
    public void detach() {
        setActivity(null);
    }

    /**
     * Same as handleRequest.
     */
    public void authenticate(int requestCode, List<String> params, LoginCallback navigator) {
        handleRequest(requestCode, params, navigator);
    }

    public Account getAccount() {
        return getCurrentUser();
    }

    /**
     * Returns one of the NETWORK_ values; CONNECTION_MOBILE and CONNECTION_WIFI share those
     * numbers.
     */
    public int getConnectionType() {
        return updateNetworkState();
    }

    /**
     * Also false outside the allowed country, not only without a network.
     */
    public boolean isNetworkAvailable() {
        return isOnline();
    }

    /** True when there is no usable network; the warning is then shown. */
    public boolean checkConnection() {
        return showNetworkErrorIfAny();
    }

    /** An explicit login (logStatus 2), which the user's own pages need. */
    public boolean isSessionValid() {
        return isFullyLogged();
    }

    /** Not signed in with a login and password. */
    public boolean isGuest() {
        return !isFullyLogged();
    }

    public boolean isNewTvUser() {
        return isCurrentUserEligible();
    }

    public boolean isKeepAlive() {
        return isKeepConnected();
    }

    /** Sends the rented offer to the set-top box. */
    public void order(String offerId) {
        sendPlayRequest(offerId);
    }

    /** The main screen is no longer ready; a pending request is dropped. */
    public void pause() {
        // Only clears the request, error code and low retry bit; the login state is kept.
        reset();
    }

    /**
     * Ends a session that is not kept connected: its identity is not signed in again at the next
     * start.
     */
    public void release() {
        // Unlike logout, the keep-connected preference, notifications, bookmarks and offers are
        // left as they are.
        LoginUtils.logout(userInfo, context);
        loginStep = -1;
        logStatus = 0;
    }

    /**
     * The null check makes context, userInfo and the authentication set-up happen only on the
     * first call; the rights preferences are read on every call.
     */
    public void init(Context context) {
        if(userInfo == null) {
            this.context = context;
            userInfo = new Account();
            loginStep = -1;
            // Passes the static instance, which is this object when the session was obtained
            // through getInstance.
            LoginUtils.initAuthentication(instance);
        }
        rightAccessPrefs = context.getSharedPreferences("RightAccessManager", Context.MODE_PRIVATE);
        allowedInCountry = rightAccessPrefs.getBoolean("USER_INALLOWED_COUNTRY", true);
    }

    /**
     * Called by the user-info task and also by this class with a null account and codes 1, 2, 3,
     * 5, 8 or the status from login(). The parameter hides the userInfo field, so the log and the
     * success message use the argument.
     */
    @Override
    public void onUserInfoLoaded(Account userInfo, int error) {
        // Any completion, success or error, ends the current login step.
        loginStep = -1;
        errorCode = error;
        Logger.verbose("TRACKAUTH", "TRACKAUTHENT / in onGetUserInfoComplete with error : " + error);

        if(error == 0) {
            ((MainActivity)activity).showStatus("UserInfo retrieved successfully for : " + userInfo.getLogin(), false);
        }
        else {
            ((MainActivity)activity).showStatus("UserInfo retrieved WITH ERROR : " + error, false);
        }

        // Below three retries the result goes to the handler as message 2; otherwise
        // processUserInfo runs here, on the caller's thread.
        if(!hasTooManyRetries())
            handler.sendEmptyMessage(2);
        else
            processUserInfo();

        if(userInfo != null && error == 0) {
            Logger.verbose(userInfo.toString());
        }
    }

    /**
     * Discovers the set-top-box remote-control service with the fixed type string and the value 5;
     * RentOnTvDiscoveryListener keeps the offer id for when discovery ends. The navigator is
     * forced to the activity first.
     */
    public void sendPlayRequest(String eid) {
        this.navigator = (LoginCallback) activity;
        Logger.debug( "should send play request to STB for video:" + eid);
        ((MainActivity)activity).showLoading();

        RemoteControlTask discovery = new RemoteControlTask(this.context, "urn:schemas-orange-com:service:X_OrangeSTBRemoteControl:1", 5);

        discovery.setResultListener(new RentOnTvDiscoveryListener(this, eid));
        discovery.start();
    }

    public void login(String login, String pwd, boolean keepConnected) {
        // A status other than 0 is passed to onUserInfoLoaded as the error code, so it goes
        // through the same mapping in processUserInfo, e.g. 4 shows the bad-login message.
        int status = LoginUtils.login(login, pwd, keepConnected, context);

        if(status != 0) {
            Logger.error("ERROR is : " + status);
            onUserInfoLoaded(null, status);
        }
        else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            SharedPreferences.Editor edit = prefs.edit();

            edit.putBoolean("keepconnected", keepConnected);
            // commit writes synchronously, so isKeepConnected sees the value at once.
            edit.commit();

            // A rent request (2) becomes a rent-on-TV request (6), so when processUserInfo runs
            // after the login it takes case 6 and starts the rent workflow.
            if(requestCode == 2) {
                requestCode = 6;
            }
        }
    }

    /**
     * params is unused; the task loads data into the userInfo field and reports back through
     * onUserInfoLoaded, since this session is its listener.
     */
    @Override
    public void refreshUserInfo(List<String> params) {
        UserInfoTask task = new UserInfoTask(activity, this);
        task.execute(new Account[] {userInfo});
    }

    /**
     * Keeps the flag in memory and in the rights preferences, so a later init reads the same
     * value.
     */
    public void setAllowedInCountry(boolean allowed) {
        this.allowedInCountry = allowed;
        SharedPreferences.Editor editor = rightAccessPrefs.edit();
        editor.putBoolean("USER_INALLOWED_COUNTRY", allowed);
        editor.commit();
    }

    /**
     * Looks for a Set-Cookie header starting with "wassup=" and stores its value. With
     * "wassup=abc;Path=/", split(";")[0] is "wassup=abc" and substring(7) is "abc".
     */
    public void updateCookieFromHeaders(Header[] headers) {
        if(headers != null) {
            for(Header h : headers) {
                if(h.getName().equalsIgnoreCase("Set-Cookie")) {
                    // e.g. Set-Cookie:wassup=<cookie value>;Expires=<date>;Path=/
                    if(h.getValue().startsWith("wassup=")) {
                        int pos = "wassup=".length();
                        String param = h.getValue().split(";")[0];
                        String newCookie = param.substring(pos);
                        synchronized (this) {
                            LoginUtils.updateStoredCookie(newCookie, context);
                            // break leaves the loop, so only the first matching header is stored;
                            // the lock is released on the way out.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * True at 3 or more; with reset clearing only the lowest bit, a count of 3 becomes 2 and no
     * longer counts as too many.
     */
    public boolean hasTooManyRetries() {
        return retryCount >= 3;
    }

    /**
     * The login runs in KeepConnectedTask on a new thread, so the caller returns at once.
     */
    public void implicitLogin(boolean keepConnected) {
        Runnable runnable = new KeepConnectedTask(this, keepConnected);
        Thread t = new Thread(runnable);
        t.start();
    }

    public void reset() {
        // Clears only the lowest bit: 3 becomes 2, 1 becomes 0, 2 stays 2.
        retryCount = retryCount & ~1;
        // -1 makes processUserInfo treat the next completion as a plain refresh.
        requestCode = -1;
        errorCode = 0;
    }

    public boolean isLoggedIn() {
        return logStatus != 0;
    }

    public boolean isFullyLogged() {
        return logStatus == 2;
    }

    /**
     * Loads the stored identity when userInfo has none; returns null only when nothing is stored,
     * and otherwise the shared userInfo object.
     */
    public Account getCurrentUser() {
        if(userInfo.getIdentity() == null) {
            OLUssoCookieIdentity id = LoginUtils.loadIdentity(context);

            if (id == null)
                return null;
            userInfo.setIdentity(id);
        }

        return userInfo;
    }

    public boolean isCurrentUserEligible() {
        Account user = getCurrentUser();

        return user != null && user.isEligible();
    }

    /**
     * Reads the default preferences written by login() and logout(); false when nothing was saved.
     */
    public boolean isKeepConnected() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return prefs.getBoolean("keepconnected", false);
    }

    /**
     * Runs after each user-info completion: it checks network and country, maps errorCode to a
     * message, and without a message subscribes notifications and opens the screen for
     * requestCode.
     */
    public void processUserInfo() {
        ((MainActivity) activity).showCastTutorial();
        Logger.verbose("processUserInfo mcode : " + requestCode);
        String error = null;
        ((MainActivity)activity).hideLoadingMessage();

        updateNetworkState();
        // The network state overrides errorCode: no network sets 2 and a bad network sets 3; the
        // country check runs only when the network is usable and stops everything when it fails.
        if(networkState == NETWORK_NONE) {
            errorCode = 2;
        } else if(networkState == NETWORK_BAD) {
            errorCode = 3;
        } else if(!isInAllowedCountry()) {
            ((MainActivity)activity).showCountryNotAllowed();
            return;
        }

        // Codes 2 and 3 leave error null, so those cases continue into the branch below, as does
        // any code the switch does not list, such as 0 or 8.
        switch (errorCode) {
            case 1:
                error = activity.getResources().getString(R.string.error_unknown_server);
                break;
            case 2:
                error = null;
                break;
            case 3:
                error = null;
                break;
            case 4:
                error = activity.getResources().getString(R.string.error_bad_login);
                break;
            case 5:
                error = activity.getResources().getString(R.string.error_bad_credentials);
                break;
            case 6:
                error = activity.getResources().getString(R.string.cannot_identify);
                break;
            case 7:
                error = activity.getResources().getString(R.string.error_empty_login); // empty login
                break;
            default:
                Logger.verbose("get user info error : " + errorCode);
                break;
        }

        if(error != null) {
            Logger.verbose("onGetUserInfo Completed with error : " + errorCode + " / message is : " + error);
            ((MainActivity)activity).showWarning(error);
        }
        else {
            Fragment f = null;
            Logger.verbose("VODENotificationManager edito subscription");
            NotificationManager.getInstance().subscribeEditorial(activity);
            // The location subscription is added only for eligible users; the editorial one is
            // added for everyone.
            if(userInfo.isEligible()) {
                Logger.verbose("VODENotificationManager location subscription");
                NotificationManager.getInstance().subscribeLocation(activity);
            }

            // Cases match by value, not by position, so default sits before 5, 8 and 6 but only
            // catches the other codes, such as 2 and 4.
            switch(requestCode) {
                case -1: // refresh request. Nothing to be done here
                    break;
                case 0:
                    if(isFullyLogged()) {
                        f = new FavorisFragment();
                    }
                    break;
                default:
                    // check current frag and update it if it is a user frag
                    BaseDialogFragment userFrag;
                    if(getCurrentUser() != null) {
                        userFrag = createAccountFragment();
                    }
                    else {
                        userFrag = createLoginFragment();

                        // 8 is the code stateChanged uses for a failed first implicit login, so a
                        // user with no identity is told they could not be identified.
                        if(errorCode == 8) {
                            String err = activity.getResources().getString(R.string.cannot_identify);
                            ((MainActivity)activity).showWarning(err);
                        }
                    }

                    // navigator must already be set here, through an earlier handleRequest or
                    // sendPlayRequest.
                    navigator.showFragment(userFrag, false, false, true);
                    break;
                case 5:
                    ((MainActivity)activity).toggleBookmark();
                    ((MainActivity)activity).refreshVideoSheet();
                    break;
                case 8:
                    Logger.verbose("TRACE MES VIDEOS", "TRACVID : display after process user info");
                    ((MainActivity)activity).showStatus("Authentication ok. Proceed to video list", false);

                    if(isFullyLogged()) {
                        f = new MyVideoRentsNewTVFragment();
                    }
                    break;
                case 6:
                    Logger.verbose("DialogPaymentInfoFragment 3B")       ;
                    ((MainActivity)activity).showStatus("Authentication ok. Proceed with rent / play workflow", false);
                    startRentWorkflow();
                    break;
            }

            // Only favorites (0) and videos (8) set f, and only when fully logged in.
            if(f != null)
                navigator.showFragment(f, false, false, false);
        }
    }

    /**
     * Full sign-out: clears the pending flag, notifications and keep-connected flag, starts the
     * cancel thread, resets user and state, clears stored login data, bookmarks and offers, then
     * refreshes the menu. stateChanged also calls it when authentication fails.
     */
    public void logout() {
        Logger.debug("RAM", "TRACKAUTHENT / logout");
        implicitLoginPending = false;
        NotificationManager.getInstance().unsubscribe(activity);
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
        edit.putBoolean("keepconnected", false);
        edit.commit();

        CytavexSessionThread sessionTask = new CytavexSessionThread(this, "cancel thread");
        sessionTask.start();

        userInfo.clear();
        loginStep = -1;
        logStatus = 0;
        // Runs after userInfo.clear(), so it receives the cleared account.
        LoginUtils.logout(userInfo, context);

        ContentStore.getInstance(this.context).clearAllBookmarks();
        OfferRegistry.getInstance().setOffers(null);

        ((MainActivity) activity).updateAccountMenu(true);
    }

    public boolean isInAllowedCountry() {
        return allowedInCountry;
    }

    /**
     * Refreshes the network state first; Wi-Fi or a mobile connection counts, and only inside the
     * allowed country.
     */
    public boolean isOnline() {
        updateNetworkState();

        return isInAllowedCountry() && (networkState == NETWORK_WIFI || networkState == NETWORK_CONNECTED);
    }

    /**
     * Shows the no-network or bad-network warning and returns true for either; a usable network
     * returns false without a message.
     */
    public boolean showNetworkErrorIfAny() {
        boolean isError = false;

        updateNetworkState();
        if(networkState == NETWORK_NONE) {
            String err = activity.getResources().getString(R.string.error_no_network);
            ((MainActivity)activity).showWarning(err);
            isError = true;
        }
        else if(networkState == NETWORK_BAD) {
            String err = activity.getResources().getString(R.string.error_bad_network);
            ((MainActivity)activity).showWarning(err);
            isError = true;
        }

        return isError;
    }

    /**
     * True only on a change into NETWORK_CONNECTED: WIFI to CONNECTED gives true, CONNECTED to
     * CONNECTED gives false, and the first call (old value -1) gives true when connected.
     */
    public boolean isNetworkJustConnected() {
        int lastState = networkState;
        updateNetworkState();

        return lastState != NETWORK_CONNECTED && networkState == NETWORK_CONNECTED;
    }

    /**
     * Counts connecting networks too: network type 0 connected or connecting, or Wi-Fi enabled and
     * connected or connecting. updateNetworkState needs a completed connection.
     */
    public boolean hasAnyNetwork() {
        boolean boolIsConnected, boolIsWiFiEnabled;

        if(((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(0) != null)
        {
            try {
                boolIsConnected = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(0).isConnectedOrConnecting();
            } catch (Exception e) {
                e.printStackTrace();
                boolIsConnected = false;
            }
        }
        else
            boolIsConnected = false;

        boolIsWiFiEnabled = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
        boolean wifiConnected = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;
        boolean wifiConnecting = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING;
        boolIsWiFiEnabled = boolIsWiFiEnabled && (wifiConnected || wifiConnecting);

        return boolIsConnected || boolIsWiFiEnabled;
    }

    /**
     * Priority: enabled and connected Wi-Fi gives WIFI; Wi-Fi enabled but not connected while
     * network type 0 is down gives BAD; type 0 connected gives CONNECTED; otherwise NONE. With
     * Wi-Fi on but unassociated and type 0 up, the result is CONNECTED.
     */
    public int updateNetworkState() {
        boolean isWifi = false, isConnected = false, isBadNetwork = false;

        if(((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(0) != null) {
            try {
                isConnected = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(0).isConnected();
            } catch (Exception e) {
                e.printStackTrace();
                isConnected = false;
            }
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean wifiEnabled = wifiManager.isWifiEnabled();
        boolean wifiConnected = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;

        isWifi = wifiEnabled && wifiConnected;

        // wifi is on but not connected
        isBadNetwork = wifiEnabled && !wifiConnected;

        if(isWifi)
        {
            networkState = NETWORK_WIFI;
        }
        else if(isBadNetwork && !isConnected)
        {
            networkState = NETWORK_BAD;
        }
        else if(isConnected)
            networkState = NETWORK_CONNECTED;
        else
        {
            networkState = NETWORK_NONE;
        }

        return networkState;
    }

    /**
     * Makes the next attach start an implicit login again and lets the next READY decide logStatus
     * again.
     */
    public void resetLoginAtStart() {
        loginAtStart = true;
    }

    /**
     * Listener for the authentication library: FAILURE is turned into an error code or a fresh
     * login, READY applies the identity and sets logStatus; the account menu is refreshed at the
     * end either way.
     */
    @Override
    public void stateChanged(OLAuthenticationState oldState, OLAuthenticationState newState, OLStateChangedException exception) {
        if (newState == OLAuthenticationState.FAILURE) {
            Logger.error("OLAuthenticationState.FAILURE - Cannot authenticate" + " mLogStatus=" + logStatus + "  error is : " + exception);
            ((MainActivity)activity).showStatus("Cannot authenticate" + " mLogStatus=" + logStatus + "  error is : " + exception, false);

            // At start a failure stays quiet: code 8 lets processUserInfo show the login fragment
            // and the cannot-identify warning.
            if(loginAtStart) {
                Logger.verbose("but this is the first implicit call so no error message to raise");
                onUserInfoLoaded(null, 8); // Code 8 will let us do some follow up in onGetUserInfoComplete
            } else {
                Logger.error("We should be coming from explicit login");
                // Tested in this order: no network gives 2, bad network 3, no identity 1; a null
                // exception matches none of these and ends with 5.
                if(exception instanceof OLNoNetworkException)
                {
                    onUserInfoLoaded(null, 2);
                }
                else if(exception instanceof OLBadNetworkException)
                {
                    Logger.error("Bad network error. The phone is connected to wifi and does not support hipri...suggest the user to switch to 3G");
                    onUserInfoLoaded(null, 3);
                }
                else if(exception instanceof OLNoIdentityException)
                {
                    Logger.error("OLNoIdentityException");
                    onUserInfoLoaded(null, 1);
                } else if(exception instanceof OLStateChangedException && loginStep != 1) {
                    // Authentication has failed we will try an explicit validation
                    Logger.error("OLStateChangedException : " + exception.getMessage());
                    implicitLoginPending = false;
                    logout();

                    ((MainActivity)activity).showCastTutorial();
                    handleRequest(requestCode, null, navigator);
                }
                else {
                    Logger.error("unknown user (bad mobile carrier) or IP not registered");
                    onUserInfoLoaded(null, 5); // Login / pwd is not valid
                }
            }
        } else if (newState == OLAuthenticationState.READY) {
            Logger.verbose("OLAuthenticationState.READY - Can authenticate. LoginAtStart : " + loginAtStart + " *** loginStatus : " + logStatus);
            OLUssoCookieIdentity id = (OLUssoCookieIdentity) OLAuthenticationManager.getInstance().getCurrentIdentity();

            if(id == null) {
                Logger.error("****** AUTHENT STATE READY but IDENTITY is NULL ****** -> User has lost connection");
            }

            // An implicit login started for a rent continues straight into the rent-on-TV flow
            // with code 6; logStatus is not changed and applyIdentity has already refreshed the
            // menu, so returning early skips the rest.
            if(implicitLoginPending) {
                implicitLoginPending = false;
                applyIdentity(id);
                Logger.verbose("TRACAUTHENT accessing rent from login update. mUser is at home ? " + userInfo.isAtHome());
                requestCode = 6;
                accessRentNewTV(null);
                ((MainActivity)activity).showStatus("Identity verified with success, user is : " + userInfo.getName() + ". User at home ? " + userInfo.isAtHome(), false);
                return;
            }
            else {
                // The first READY gives 2 for an identity from login/password; otherwise it raises
                // 0 to 1 and keeps 1 or 2. Every later READY sets 2, as only explicit logins
                // follow.
                if (loginAtStart) {
                    loginAtStart = false;

                    if (id != null && id.getOrigin() != null && id.getOrigin() == OLIdentityOrigin.LOGIN_PASSWORD) {
                        logStatus = 2; // user explicitely logged by login/pwd
                    } else if (logStatus == 0)
                        logStatus = 1; // user just connected silently
                }
                else
                    logStatus = 2;

                applyIdentity(id);

                // When online, the rents are reloaded with this session as listener; otherwise the
                // loading message goes and, outside the allowed country, the country screen shows.
                if (isOnline()) {
                    Logger.error("code is : " + requestCode);

                    RentsLoadTask t = new RentsLoadTask(Objects.requireNonNull(OfferRegistry.getInstance()), activity, this);
                    t.execute();
                } else {
                    ((MainActivity)activity).hideLoadingMessage();
                    if(!isInAllowedCountry())
                        ((MainActivity)activity).showCountryNotAllowed();
                }
            }
        }
        ((MainActivity) activity).updateAccountMenu(true);
    }
}
