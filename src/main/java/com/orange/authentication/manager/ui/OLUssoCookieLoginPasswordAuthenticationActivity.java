/*
 * Shows a login form, turns the typed login into email or msisdn parameters and hands them to the
 * OLAuthenticationManager singleton, then waits for the manager's state. The static factories pack
 * a prefilled login, the service and a login type into the Intent, and onCreate reads them back to
 * label and fill the field. authenticate builds the parameters and calls initialize. The activity
 * listens to the manager only between onResume and onPause, and stateChanged either finishes or
 * shows a toast. The cancel button and the home item both go through cancel, which shuts the
 * manager down before finishing.
 */
package com.orange.authentication.manager.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.orange.authentication.R;
import com.orange.authentication.manager.OLAuthenticationListener;
import com.orange.authentication.manager.OLAuthenticationManager;
import com.orange.authentication.manager.OLAuthenticationParameters;
import com.orange.authentication.manager.OLAuthenticationState;
import com.orange.authentication.manager.OLAuthenticationTools;
import com.orange.authentication.manager.OLNoNetworkException;
import com.orange.authentication.manager.OLStateChangedException;
import com.orange.authentication.manager.OLUssoCookieHttpException;
import com.orange.authentication.manager.OLUssoCookieWithEmailPasswordParameters;
import com.orange.authentication.manager.OLUssoCookieWithMsisdnPasswordParameters;

/**
 * Login form: an email address or a phone number, and a password. Ends with RESULT_OK once the
 * manager is READY, or RESULT_CANCELED.
 */
public class OLUssoCookieLoginPasswordAuthenticationActivity extends ActionBarActivity
implements View.OnClickListener, OLAuthenticationListener {

    /**
     * getNewIntent writes these three keys and onCreate reads them back; they are the only data
     * the screen receives from its caller.
     */
    private static final String EXTRA_LOGIN = "com.orange.authentication.manager.ui.EXTRA_LOGIN";
    private static final String EXTRA_SERVICE_NAME = "com.orange.authentication.manager.ui.EXTRA_SERVICE_NAME";
    private static final String EXTRA_LOGIN_TYPE = "com.orange.authentication.manager.ui.EXTRA_LOGIN_TYPE";

    /**
     * BOTH accepts either form of login, EMAIL never tries the msisdn branch and MSISDN never
     * tries the email branch; onCreate falls back to BOTH when the extra is missing.
     */
    private static final int LOGIN_TYPE_BOTH = 0;
    private static final int LOGIN_TYPE_EMAIL = 1;
    private static final int LOGIN_TYPE_MSISDN = 2;

    /** Prefix passed to phoneNumberToMsisdn when converting the typed number. */
    private static final String INTERNATIONAL_HEADER = "33";

    /**
     * @return an Intent for a form that takes an email address or a phone number.
     */
    public static Intent getNewIntent(final Context context, final String login, final String service) {
        return getNewIntent(context, login, service, LOGIN_TYPE_BOTH);
    }

    public static Intent getNewEmailAuthenticationIntent(final Context context, final String login, final String service) {
        return getNewIntent(context, login, service, LOGIN_TYPE_EMAIL);
    }

    public static Intent getNewMsisdnAuthenticationIntent(final Context context, final String login, final String service) {
        return getNewIntent(context, login, service, LOGIN_TYPE_MSISDN);
    }

    /**
     * All three public factories end here. The login may be null, and then onCreate leaves the
     * field empty.
     */
    private static Intent getNewIntent(final Context context, final String login, final String service, final int loginType) {
        final Intent intent = new Intent(context, OLUssoCookieLoginPasswordAuthenticationActivity.class);
        intent.putExtra(EXTRA_LOGIN, login);
        intent.putExtra(EXTRA_SERVICE_NAME, service);
        intent.putExtra(EXTRA_LOGIN_TYPE, loginType);
        return intent;
    }

    /**
     * Read from EXTRA_LOGIN_TYPE. It decides which branches authenticate may take and which label
     * the login field shows.
     */
    private int mLoginType;

    /**
     * Passed unchanged into the parameters; it is null when the Intent has no EXTRA_SERVICE_NAME.
     */
    private String mService;

    private EditText mLogin;

    private EditText mPassword;

    /**
     * Its checked state becomes the third constructor argument, keep, of either parameters class.
     */
    private CheckBox mRecognizeMe;

    private View mValidateButton;

    private ProgressBar mProgressBar;

    /**
     * Checks the login against the form's type and starts the login. A phone number is turned
     * into an msisdn first.
     */
    final void authenticate() {
        // Only the login is trimmed; the password is sent exactly as typed, surrounding spaces
        // included.
        String login = mLogin.getText().toString().trim();
        final String password = mPassword.getText().toString();
        final boolean keep = mRecognizeMe.isChecked();
        final OLAuthenticationParameters params;

        try {
            // Email is tried first unless the form is phone-only, so in BOTH mode a login that
            // isEmail accepts never reaches the msisdn conversion.
            if (mLoginType != LOGIN_TYPE_MSISDN && OLAuthenticationTools.isEmail(login)) {
                params = new OLUssoCookieWithEmailPasswordParameters(login, password, keep, mService);
            } else if (mLoginType != LOGIN_TYPE_EMAIL && login.length() > 0
                    && OLAuthenticationTools.isMsisdn(login = OLAuthenticationTools.phoneNumberToMsisdn(login, INTERNATIONAL_HEADER))) {
                // Reached only when the form is not email-only, the login is not empty and
                // isMsisdn accepts the login after conversion with the "33" prefix. Here login
                // holds the converted msisdn, not the typed text.
                params = new OLUssoCookieWithMsisdnPasswordParameters(login, password, keep, mService);
            } else {
                // Any other login, including an empty one, stops here with a toast and sends
                // nothing.
                displayError(R.string.AUTH_MANAGER_ERROR_LOGIN);
                return;
            }
        } catch (IllegalArgumentException e) {
            // IllegalArgumentException from a parameters constructor or from the conversion is
            // shown as a login/password error, and no request starts.
            displayError(R.string.AUTH_MANAGER_ERROR_LOGIN_PASSWORD);
            return;
        }
        // The inputs are locked before initialize so the validate button can't start a second
        // login. The manager's answer arrives later through stateChanged.
        setIsLoading(true);
        OLAuthenticationManager.getInstance().initialize(this, params);
    }

    /**
     * Shuts the manager down before finishing, also when a login is still in progress.
     */
    private void cancel() {
        OLAuthenticationManager.getInstance().shutdown();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void displayError(final int message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Only the spinner, the validate button and the two text fields change. The cancel button is
     * left enabled, so the user can still leave while loading.
     */
    private void setIsLoading(final boolean isLoading) {
        mProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        mValidateButton.setEnabled(!isLoading);
        mLogin.setEnabled(!isLoading);
        mPassword.setEnabled(!isLoading);
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.validateButton) {
            authenticate();
        } else if (view.getId() == R.id.cancelButton) {
            cancel();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_manager_authentication_explicit);
        setTitle(R.string.AUTH_MANAGER_TITLE_AUTHENTICATION);
        final ActionBarHelper actionBarHelper = getActionBarHelper();
        // Puts the logo as a custom view on the right of the action bar with the default margin.
        // Each helper call does nothing when the theme has no action bar.
        final ActionBarHelper.LayoutParams layout = new ActionBarHelper.LayoutParams(ActionBarHelper.LayoutParams.WRAP_CONTENT,
                ActionBarHelper.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        final ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.auth_manager_logo_orange);
        layout.rightMargin = getResources().getDimensionPixelSize(R.dimen.auth_manager_default_margin);
        actionBarHelper.setCustomView(imageView, layout);
        actionBarHelper.setDisplayShowTitleEnabled(true);
        actionBarHelper.setDisplayShowCustomEnabled(true);
        // Up is shown so that the home item, handled in onOptionsItemSelected, works as cancel.
        actionBarHelper.setDisplayHomeAsUpEnabled(true);
        actionBarHelper.setDisplayShowHomeEnabled(false);

        mService = getIntent().getStringExtra(EXTRA_SERVICE_NAME);
        // A missing type extra means LOGIN_TYPE_BOTH.
        mLoginType = getIntent().getIntExtra(EXTRA_LOGIN_TYPE, LOGIN_TYPE_BOTH);
        mLogin = (EditText) findViewById(R.id.loginEditText);
        mPassword = (EditText) findViewById(R.id.pwdEditText);
        mRecognizeMe = (CheckBox) findViewById(R.id.recognizeMe);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mValidateButton = findViewById(R.id.validateButton);

        ((TextView) findViewById(R.id.loginLabel)).setText(mLoginType == LOGIN_TYPE_EMAIL ? R.string.AUTH_MANAGER_LABEL_EMAIL_LOGIN
                : mLoginType == LOGIN_TYPE_MSISDN ? R.string.AUTH_MANAGER_LABEL_MSISDN_LOGIN : R.string.AUTH_MANAGER_LABEL_BOTH_LOGIN);
        // The field is prefilled only when the caller gave a login.
        final String login = getIntent().getStringExtra(EXTRA_LOGIN);
        if (login != null) {
            mLogin.setText(login);
        }
        mValidateButton.setOnClickListener(this);
        findViewById(R.id.cancelButton).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The home/up item cancels the same way the cancel button does.
        if (item.getItemId() == android.R.id.home) {
            cancel();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The listener is removed while the screen is paused, so a state change during that time
        // is seen only through getState in onResume.
        OLAuthenticationManager.getInstance().removeListener(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        OLAuthenticationManager.getInstance().addListener(this);
        // Restores the loading look after a pause or a recreation. For example, if the screen is
        // rotated during a login, the manager is still AUTHENTICATING and the spinner comes back
        // on.
        setIsLoading(OLAuthenticationManager.getInstance().getState() == OLAuthenticationState.AUTHENTICATING);
    }

    @Override
    public void stateChanged(final OLAuthenticationState previousState, final OLAuthenticationState state,
                             final OLStateChangedException e) {
        // READY finishes the screen; FAILURE unlocks the inputs and picks a toast from the
        // exception type. All other states are ignored.
        if (state == OLAuthenticationState.READY) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if (state == OLAuthenticationState.FAILURE) {
            setIsLoading(false);
            // No network, an HTTP error from the cookie request, or anything else (including a
            // null exception) each get their own message.
            if (e instanceof OLNoNetworkException) {
                displayError(R.string.AUTH_MANAGER_ERROR_NO_NETWORK);
            } else if (e instanceof OLUssoCookieHttpException) {
                displayError(R.string.AUTH_MANAGER_ERROR_LOGIN_PASSWORD);
            } else {
                displayError(R.string.AUTH_MANAGER_ERROR_AUTHENTICATION);
            }
        }
    }
}
