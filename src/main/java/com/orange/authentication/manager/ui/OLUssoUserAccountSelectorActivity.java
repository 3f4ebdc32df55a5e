package com.orange.authentication.manager.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.orange.authentication.R;
import com.orange.authentication.manager.OLAuthenticationIdentity;
import com.orange.authentication.manager.OLAuthenticationListener;
import com.orange.authentication.manager.OLAuthenticationManager;
import com.orange.authentication.manager.OLAuthenticationState;
import com.orange.authentication.manager.OLAuthenticationTools;
import com.orange.authentication.manager.OLIdentityOrigin;
import com.orange.authentication.manager.OLStateChangedException;
import com.orange.authentication.manager.OLUssoCookieIdentity;
import com.orange.authentication.manager.OLUssoCookieMobileImplicitParameters;
import com.orange.authentication.manager.OLUssoCookieWithIdentityParameters;

import java.util.List;

/**
 * Activity that allow user to manage its identities and allow to disconnect to the current one. And it provides the
 * "Add an account" button allowing the interaction with the form {@link OLUssoCookieLoginPasswordAuthenticationActivity}.
 * 
 */
public class OLUssoUserAccountSelectorActivity extends ActionBarActivity implements View.OnClickListener, OLAuthenticationListener {

    /** The delete identity dialog. */
    static final int          DIALOG_DELETE_IDENTITY   = 0;

    /** The delete identities dialog. */
    static final int          DIALOG_DELETE_IDENTITIES = 1;

    /** The authenticate dialog. */
    static final int          DIALOG_AUTHENTICATE      = 2;

    /** The log out dialog. */
    static final int          DIALOG_LOGOUT            = 3;

    /** The service id intent extra. */
    static final String       EXTRA_SERVICE_ID         = "com.orange.authentication.manager.ui.EXTRA_SERVICE_ID";

    /** The authentication type param intent extra. */
    static final String       EXTRA_AUTH_TYPE          = "com.orange.authentication.manager.ui.EXTRA_AUTH_TYPE";

    /** Share key intent extra. */
    static final String       EXTRA_SHARE_KEY          = "com.orange.authentication.manager.ui.EXTRA_SHARE_KEY";

    /** Value for the authentication types param. */
    static final String       AUTH_TYPE_EMAIL          = "com.orange.authentication.manager.ui.AUTH_TYPE_EMAIL";

    /** Value for the authentication types param. */
    static final String       AUTH_TYPE_MOBILE         = "com.orange.authentication.manager.ui.AUTH_TYPE_MOBILE";

    /** Value for the authentication types param. */
    static final String       AUTH_TYPE_BOTH           = "com.orange.authentication.manager.ui.AUTH_TYPE_BOTH";

    /** Value for the authentication types param. */
    static final String       AUTH_TYPE_OTP            = "com.orange.authentication.manager.ui.AUTH_TYPE_OTP";

    /** Request code of the result from the started authentication activities. */
    private static final int  FOR_RESULT_REQUEST_CODE  = 138764;

    /** Service ID for the {@link OLUssoCookieWithIdentityParameters}. */
    private String            mServiceId;

    /** The identity selected, -1 until a row is tapped. */
    int                       mSelectedIdentity = -1;

    /** Type of the authentication required. */
    private String            mAuthType;

    /** The progress dialog. */
    private ProgressDialog    mProgressDialog;

    /** The {@link OLUssoCookieIdentity} list. */
    private List              mIdentities;

    /** Share key passed to the OTP authentication. */
    private String            mShareKey;

    /** The number of authentication attempts. */
    private int               mAttempts;

    /**
     * Authenticates the selected identity into the manager with {@link OLUssoCookieWithIdentityParameters}.
     */
    final void authenticate() {
        // Resetting the counter lets a failure of this authentication trigger one silent
        // implicit-mobile retry in stateChanged().
        mAttempts = 0;
        OLUssoCookieIdentity ussoCookieIdentity = (OLUssoCookieIdentity) mIdentities.get(mSelectedIdentity);
        OLUssoCookieWithIdentityParameters ussoCookieLoginPasswordParameters = new OLUssoCookieWithIdentityParameters(ussoCookieIdentity, mServiceId);
        // The loading dialog stays up until stateChanged() reports READY or FAILURE.
        setIsLoading(true, getString(R.string.AUTH_MANAGER_TITLE_AUTHENTICATION) + "...");
        OLAuthenticationManager.getInstance().initialize(this, ussoCookieLoginPasswordParameters);
    }

    private void cancel() {
        // Leaving by the home button shuts the session down and reports RESULT_CANCELED to the
        // caller.
        OLAuthenticationManager.getInstance().shutdown();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Delete all identities from the identity pool. {@link OLAuthenticationManager#shutdown()} is called first.
     */
    final void deleteAllIdentities() {
        // The session is shut down before the pool is emptied, then both views are refreshed. The
        // title then shows the not-logged state and the list shows no rows.
        OLAuthenticationManager.getInstance().shutdown();
        OLAuthenticationManager.getInstance().deleteAllIdentities(this);
        updateCurrentIdentity();
        updateIdentitiesList();
    }

    /**
     * Delete the identity given from the pool identity.
     * 
     * @param identity Index of the identity to delete.
     */
    final void deleteIdentity(final int identity) {
        // The list is fetched again here rather than taken from mIdentities. The index is only
        // correct if getAllIdentities() returns the same order as when the rows were built.
        List ussoCookieIdentities = OLAuthenticationManager.getInstance().getAllIdentities(this, OLUssoCookieIdentity.class);

        // The session is shut down before any identity is removed. A deletion that fails, or an
        // index past the end of the list, still leaves the user logged out and shows a generic
        // error.
        OLAuthenticationManager.getInstance().shutdown();
        if (identity < ussoCookieIdentities.size() && OLAuthenticationManager.getInstance().deleteIdentity(this, (OLAuthenticationIdentity) ussoCookieIdentities.get(identity))) {
            updateCurrentIdentity();
            updateIdentitiesList();
        } else {
            Toast.makeText(this, R.string.AUTH_MANAGER_ERROR_GENERIC_ERROR, Toast.LENGTH_SHORT).show();
        }
    }

    private String getDisplayName(final OLUssoCookieIdentity identity) {
        String name = identity.getDisplayName();
        // A display name that is empty or has at most one non-blank character is replaced by
        // "first last". If that result is a single character, for example an empty first name and
        // the last name "X", the email is used instead.
        if (TextUtils.isEmpty(name) || TextUtils.getTrimmedLength(name) <= 1) {
            name = identity.getFirstName();
            if (!TextUtils.isEmpty(name)) {
                name += " ";
            }
            name += identity.getLastName();
            if (name.length() <= 1) {
                name = identity.getEmail();
            }
        }
        return name;
    }

    @SuppressWarnings("deprecation")
    private View getIdentityViewItem(final OLUssoCookieIdentity identity, final int id) {
        ViewGroup viewGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.auth_manager_identity_item, null);
        ImageButton deleteIdentity = (ImageButton) viewGroup.findViewById(R.id.deleteItem);
        TextView displayName = (TextView) viewGroup.findViewById(R.id.displayName);
        TextView login = (TextView) viewGroup.findViewById(R.id.login);

        deleteIdentity.setOnClickListener(this);
        viewGroup.setOnClickListener(this);

        login.setText(getUserLogin(identity));
        displayName.setText(getDisplayName(identity));

        // The tag is the identity's position in mIdentities, not its position among the shown
        // rows.
        deleteIdentity.setTag(Integer.valueOf(id));
        viewGroup.setTag(Integer.valueOf(id));

        ViewGroup.LayoutParams bigItemLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.auth_manager_item_size_bigger));
        viewGroup.setLayoutParams(bigItemLP);
        return viewGroup;
    }

    /**
     * Gets the intent to start this activity.
     * 
     * @param context The context to create the intent from.
     * @param serviceId The service ID for the {@link OLUssoCookieWithIdentityParameters}.
     * @return The {@link Intent} to start this activity.
     */
    public static Intent getIntent(final Context context, final String serviceId) {
        // Without an explicit type, both email and mobile logins are offered.
        return getIntent(context, serviceId, AUTH_TYPE_BOTH);
    }

    /**
     * Gets the intent to start this activity.
     * 
     * @param context The context to create the intent from.
     * @param serviceId The service ID for the {@link OLUssoCookieWithIdentityParameters}.
     * @param authType Type of the authentication required.
     * @return The {@link Intent} to start this activity.
     */
    private static Intent getIntent(final Context context, final String serviceId, final String authType) {
        Intent intent = new Intent(context, OLUssoUserAccountSelectorActivity.class);
        intent.putExtra(OLUssoUserAccountSelectorActivity.EXTRA_SERVICE_ID, serviceId);
        intent.putExtra(OLUssoUserAccountSelectorActivity.EXTRA_AUTH_TYPE, authType);
        return intent;
    }

    private String getUserLogin(final OLUssoCookieIdentity identity) {
        // A non-empty MSISDN is shown with a leading "+". When there is none, the email address is
        // shown.
        String login = identity.getMsisdn();
        if (TextUtils.isEmpty(login)) {
            login = identity.getEmail();
        } else {
            login = "+" + login;
        }
        return login;
    }

    /**
     * Gets the intent to start this activity with e-mail authentication.
     * 
     * @param context A context to create the intent from.
     * @param serviceId The service ID for the {@link OLUssoCookieWithIdentityParameters}.
     * @return The {@link Intent} to start this activity.
     */
    public static Intent getWithEmailAuthenticationIntent(final Context context, final String serviceId) {
        return getIntent(context, serviceId, AUTH_TYPE_EMAIL);
    }

    /**
     * Gets the intent to start this activity with mobile number authentication.
     * 
     * @param context A context to create the intent from.
     * @param serviceId The service ID for the {@link OLUssoCookieWithIdentityParameters}.
     * @return The {@link Intent} to start this activity.
     */
    public static Intent getWithMsisdnAuthenticationIntent(final Context context, final String serviceId) {
        return getIntent(context, serviceId, AUTH_TYPE_MOBILE);
    }

    /**
     * Gets the intent to start this activity with OTP authentication.
     * @param context A context to create the intent from.
     * @param serviceId The service ID for the {@link OLUssoCookieWithIdentityParameters}.
     * @param shareKey Share key for the OTP authentication.
     * @return The {@link Intent} to start this activity.
     */
    public static Intent getWithOtpAuthenticationIntent(final Context context, final String serviceId, final String shareKey) {
        Intent intent = getIntent(context, serviceId, AUTH_TYPE_OTP);
        intent.putExtra(OLUssoUserAccountSelectorActivity.EXTRA_SHARE_KEY, shareKey);
        return intent;
    }

    /**
     * Disconnect the current connected identity.
     */
    final void logOut() {
        OLAuthenticationManager.getInstance().shutdown();
        updateCurrentIdentity();
        updateIdentitiesList();
    }

    /**
     * Ask for a new identity depending on the authentication type given on {@link #EXTRA_AUTH_TYPE}.
     */
    final void requestNewIdentity() {
        requestNewIdentity(null, mAuthType);
    }

    /**
     * Ask for a new identity depending on the authentication type given.
     * @param login Login value to show.
     * @param authType Authentication type required.
     */
    private void requestNewIdentity(final String login, final String authType) {
        // The generic form covers AUTH_TYPE_BOTH and any unrecognised type. For OTP, mShareKey is
        // null unless the share key extra was supplied.
        Intent intent = OLUssoCookieLoginPasswordAuthenticationActivity.getNewIntent(this, login, mServiceId);
        if (AUTH_TYPE_EMAIL.equals(authType)) {
            intent = OLUssoCookieLoginPasswordAuthenticationActivity.getNewEmailAuthenticationIntent(this, login, mServiceId);
        } else if (AUTH_TYPE_MOBILE.equals(authType)) {
            intent = OLUssoCookieLoginPasswordAuthenticationActivity.getNewMsisdnAuthenticationIntent(this, login, mServiceId);
        } else if (AUTH_TYPE_OTP.equals(authType)) {
            intent = OLUssoCookieOtpAuthenticationActivity.getNewIntent(this, mShareKey, mServiceId, login, true);
        }

        startActivityForResult(intent, FOR_RESULT_REQUEST_CODE);
    }

    private void setAddTitle() {
        TextView addTextView = (TextView) findViewById(R.id.add);
        if (AUTH_TYPE_EMAIL.equals(mAuthType)) {
            addTextView.setText(R.string.AUTH_MANAGER_BTN_ACCOUNT_CHOISE_EMAIL_SIGN_IN);
        } else if (AUTH_TYPE_MOBILE.equals(mAuthType) || AUTH_TYPE_OTP.equals(mAuthType)) {
            addTextView.setText(R.string.AUTH_MANAGER_BTN_ACCOUNT_CHOISE_MOBILE_SIGN_IN);
        } else {
            addTextView.setText(R.string.AUTH_MANAGER_BTN_ACCOUNT_CHOISE_SIGN_IN);
        }

    }

    /**
     * Indicates if the UI is in "loading" state or not and 
     * enables/disables all UI elements if need be.
     * @param isLoading True if the UI is in "loading" state.
     * @param message The message to show under the circular progress bar.
     */
    private void setIsLoading(final boolean isLoading, final String message) {
        // At most one progress dialog exists. A second loading call keeps the first message, and
        // clearing when none is shown only re-enables the rows.
        if (isLoading && mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this, null, message);
        } else if (mProgressDialog != null && !isLoading) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        ViewGroup identitiesContainer = (ViewGroup) findViewById(R.id.identitesContainer);
        // Every row must contain a deleteItem view. Rows and their delete buttons are disabled
        // together so nothing else can be started while authenticating.
        for (int i = 0; i < identitiesContainer.getChildCount(); i++) {
            View child = identitiesContainer.getChildAt(i);
            child.setEnabled(!isLoading);
            child.findViewById(R.id.deleteItem).setEnabled(!isLoading);
        }
    }

    /**
     * Updates the current Identity view.
     */
    private void updateCurrentIdentity() {
        OLUssoCookieIdentity currentIdentity = (OLUssoCookieIdentity) OLAuthenticationManager.getInstance().getCurrentIdentity();
        String title = null;
        int visibility = View.VISIBLE;
        if (currentIdentity != null) {
            String login = currentIdentity.getUserGivenLogin();
            if (TextUtils.isEmpty(login)) {
                login = getUserLogin(currentIdentity);
            }
            // A login/password identity whose user-given login has no "@" gets the mobile title,
            // the same as implicit mobile and OTP identities. Other non-collective origins get the
            // mail title.
            if (currentIdentity.getOrigin() == OLIdentityOrigin.MOBILE_IMPLICIT || currentIdentity.getOrigin() == OLIdentityOrigin.OTP
                    || (currentIdentity.getOrigin() == OLIdentityOrigin.LOGIN_PASSWORD && !currentIdentity.getUserGivenLogin().contains("@"))) {
                title = getString(R.string.AUTH_MANAGER_IDENTITIES_TITLE_LOGGED_MOBILE, getDisplayName(currentIdentity), login);
            } else if (currentIdentity.getOrigin() == OLIdentityOrigin.COLLECTIVE_IMPLICIT) {
                title = getString(R.string.AUTH_MANAGER_IDENTITIES_TITLE_LOGGED_COLLECTIVE);
            } else {
                title = getString(R.string.AUTH_MANAGER_IDENTITIES_TITLE_LOGGED_MAIL, getDisplayName(currentIdentity), login);
            }
        } else {
            visibility = View.GONE;
            title = getString(R.string.AUTH_MANAGER_IDENTITIES_TITLE_NOT_LOGGED);
        }
        // The log-out button is shown only while an identity is logged in.
        findViewById(R.id.delete).setVisibility(visibility);
        TextView tv = ((TextView) findViewById(R.id.title));
        // The title string is parsed as HTML, so the string resources may hold markup and the
        // names and logins are placed inside it.
        tv.setText(Html.fromHtml(title), TextView.BufferType.SPANNABLE);
    }

    /**
     *  Update the identity items list.
     */
    private void updateIdentitiesList() {
        int visibility = View.VISIBLE;
        // mIdentities is reloaded every time the list is rebuilt, so row tags always refer to this
        // latest list.
        mIdentities = OLAuthenticationManager.getInstance().getAllIdentities(this, OLUssoCookieIdentity.class);
        OLUssoCookieIdentity currentIdentity = (OLUssoCookieIdentity) OLAuthenticationManager.getInstance().getCurrentIdentity();
        ViewGroup identitiesContainer = (ViewGroup) findViewById(R.id.identitesContainer);
        identitiesContainer.removeAllViews();
        int helpText = R.string.AUTH_MANAGER_HELP_IDENTITIES_CHOOSE_ACCOUNT_WITH_IDENTITIES;

        // With at most one stored identity and someone logged in, the only identity is the current
        // one. The "other accounts" section is then hidden.
        if (mIdentities.size() <= 1 && currentIdentity != null) {
            visibility = View.GONE;
            helpText = R.string.AUTH_MANAGER_HELP_IDENTITIES_CHOOSE_ACCOUNT;
        } else {
            for (int i = 0; i < mIdentities.size(); i++) {
                // The current identity gets no row, but the other rows keep their index in
                // mIdentities. The view tags can therefore be used directly by get() and by
                // deleteIdentity().
                if (!((OLUssoCookieIdentity) mIdentities.get(i)).equals(currentIdentity)) {
                    identitiesContainer.addView(getIdentityViewItem((OLUssoCookieIdentity) mIdentities.get(i), i));
                }
            }
        }
        findViewById(R.id.identites).setVisibility(visibility);
        ((TextView) findViewById(R.id.otherAccountLabel)).setText(helpText);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A cancelled login form leaves the selector open so another account can be picked. Any
        // other result is passed to the caller unchanged and the selector closes.
        if ((requestCode == FOR_RESULT_REQUEST_CODE) && (resultCode != RESULT_CANCELED)) {
            setResult(resultCode, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.delete) {
            showDialog(DIALOG_LOGOUT);
        } else if (v.getId() == R.id.identity_item) {
            // Both the row and its delete button carry the Integer index set in
            // getIdentityViewItem().
            mSelectedIdentity = (Integer) v.getTag();
            authenticate();
        } else if (v.getId() == R.id.deleteItem) {
            mSelectedIdentity = (Integer) v.getTag();
            showDialog(DIALOG_DELETE_IDENTITY);
        }
    }

    @SuppressWarnings("deprecation") @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_manager_identities_manager_layout);
        setTitle(R.string.AUTH_MANAGER_TITLE_ACCOUNT_CHOISE);
        ActionBarHelper actionBarHelper = getActionBarHelper();
        ActionBarHelper.LayoutParams logoParams = new ActionBarHelper.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        ImageView imageview = new ImageView(this);
        imageview.setImageResource(R.drawable.auth_manager_logo_orange);
        logoParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.auth_manager_default_margin);
        actionBarHelper.setCustomView(imageview, logoParams);
        actionBarHelper.setDisplayShowTitleEnabled(true);
        actionBarHelper.setDisplayShowCustomEnabled(true);
        actionBarHelper.setDisplayHomeAsUpEnabled(true);
        actionBarHelper.setDisplayShowHomeEnabled(false);

        
        // getExtras() must not be null. Intents built by the getIntent() helpers always carry the
        // service ID and auth type, and the share key only for OTP.
        mServiceId = getIntent().getExtras().getString(EXTRA_SERVICE_ID);
        mAuthType = getIntent().getExtras().getString(EXTRA_AUTH_TYPE);
        if (getIntent().getExtras().containsKey(EXTRA_SHARE_KEY)) {
            mShareKey = getIntent().getExtras().getString(EXTRA_SHARE_KEY);
        }

        findViewById(R.id.delete).setOnClickListener(this);
        findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                requestNewIdentity();
            }
        });
        setAddTitle();
    }
    @Override
    protected Dialog onCreateDialog(final int id) {
        int dialogMessageResId = -1;
        DialogInterface.OnClickListener positiveListener;
        switch (id) {
        case DIALOG_DELETE_IDENTITY:
            // showDialog() creates each dialog once per id and reuses it. The listeners read
            // mSelectedIdentity only when clicked, so a reused dialog acts on the latest
            // selection.
            dialogMessageResId = R.string.AUTH_MANAGER_ALERT_IDT_DELETE_IDENTITY;
            positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    deleteIdentity(mSelectedIdentity);
                }
            };
            break;
        case DIALOG_DELETE_IDENTITIES:
            dialogMessageResId = R.string.AUTH_MANAGER_ALERT_IDT_DELETE_IDENTITIES;
            positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    deleteAllIdentities();
                }
            };
            break;
        case DIALOG_AUTHENTICATE:
            dialogMessageResId = R.string.AUTH_MANAGER_ALERT_IDT_AUTHENTICATE;
            positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    authenticate();
                }
            };
            break;
        case DIALOG_LOGOUT:
            dialogMessageResId = R.string.AUTH_MANAGER_ALERT_IDT_LOG_OUT;
            positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    logOut();
                }
            };
            break;
        default:
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.cancel();
            }
        });

        builder.setMessage(dialogMessageResId).setPositiveButton(android.R.string.ok, positiveListener);
        return builder.create();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean returnValue;

        switch (item.getItemId()) {
        case android.R.id.home:
            cancel();
            returnValue = true;
            break;
        default:
            returnValue = super.onOptionsItemSelected(item);
            break;
        }

        return returnValue;
    }

    @Override
    protected void onPause() {
        // The listener is removed on pause so that state changes do not finish or update a paused
        // activity. onResume() registers it again.
        OLAuthenticationManager.getInstance().removeListener(this);
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The views are rebuilt on every resume, because identities may have been added or removed
        // by the login forms started from here.
        updateCurrentIdentity();
        updateIdentitiesList();
        OLAuthenticationManager.getInstance().addListener(this);
        // The loading state is cleared unless the manager is still authenticating, in which case
        // the result will arrive through stateChanged().
        if (OLAuthenticationManager.getInstance().getState() != OLAuthenticationState.AUTHENTICATING) {
            setIsLoading(false, null);
        }
    }

    @Override
    public void stateChanged(final OLAuthenticationState oldState, final OLAuthenticationState newState, final OLStateChangedException exception) {
        // Only READY and FAILURE are handled; any other state change leaves the loading dialog as
        // it is and the activity open.
        if (newState.equals(OLAuthenticationState.READY)) {
            setIsLoading(false, null);
            setResult(RESULT_OK);
            finish();
        } else if (newState == OLAuthenticationState.FAILURE) {
            setIsLoading(false, null);
            OLAuthenticationManager.getInstance().shutdown();
            boolean showError = true;
            // mSelectedIdentity is an index into mIdentities, set when a row is tapped. It must
            // still refer to the same entry as when authenticate() ran.
            if (mSelectedIdentity >= 0) {
                OLUssoCookieIdentity uccIdentity = ((OLUssoCookieIdentity) mIdentities.get(mSelectedIdentity));
                switch (uccIdentity.getOrigin()) {
                case LOGIN_PASSWORD:
                    if (OLAuthenticationTools.isMsisdn(uccIdentity.getUserGivenLogin())) {
                        requestNewIdentity(uccIdentity.getUserGivenLogin(), OLUssoUserAccountSelectorActivity.AUTH_TYPE_MOBILE);
                    } else {
                        requestNewIdentity(uccIdentity.getUserGivenLogin(), OLUssoUserAccountSelectorActivity.AUTH_TYPE_EMAIL);
                    }
                    break;
                case MOBILE_IMPLICIT:
                    // mAttempts is reset to 0 by authenticate(), so each authentication the user
                    // starts gets exactly one silent retry. A second failure falls through to the
                    // mobile form.
                    if (mAttempts == 0) {
                        // First failure: retry once silently with implicit mobile authentication
                        mAttempts++;
                        // No toast here, because the retry is still running and its outcome will
                        // come back through this method.
                        showError = false;
                        setIsLoading(true, getString(R.string.AUTH_MANAGER_TITLE_AUTHENTICATION) + "...");
                        OLAuthenticationManager.getInstance().initialize(this, new OLUssoCookieMobileImplicitParameters(mServiceId));
                    } else {
                        requestNewIdentity(uccIdentity.getUserGivenLogin(), OLUssoUserAccountSelectorActivity.AUTH_TYPE_MOBILE);
                    }
                    break;
                case OTP:
                    requestNewIdentity(uccIdentity.getUserGivenLogin(), OLUssoUserAccountSelectorActivity.AUTH_TYPE_OTP);
                    break;
                default:
                    requestNewIdentity();
                    break;
                }
            }
            // A toast is shown for every failure except the silent retry, including when a login
            // form has just been started.
            if (showError) {
                Toast.makeText(this, R.string.AUTH_MANAGER_ERROR_AUTHENTICATION, Toast.LENGTH_LONG).show();
            }
        }
    }
}
