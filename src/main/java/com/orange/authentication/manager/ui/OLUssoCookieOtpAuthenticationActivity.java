package com.orange.authentication.manager.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.orange.authentication.R;
import com.orange.authentication.manager.OLAuthenticationListener;
import com.orange.authentication.manager.OLAuthenticationManager;
import com.orange.authentication.manager.OLAuthenticationState;
import com.orange.authentication.manager.OLAuthenticationTools;
import com.orange.authentication.manager.OLNoNetworkException;
import com.orange.authentication.manager.OLStateChangedException;
import com.orange.authentication.manager.OLUssoCookieOtpBlackListedMsisdnException;
import com.orange.authentication.manager.OLUssoCookieOtpExpiredCodeException;
import com.orange.authentication.manager.OLUssoCookieOtpInvalidCodeException;
import com.orange.authentication.manager.OLUssoCookieOtpInvalidMsisdnException;
import com.orange.authentication.manager.OLUssoCookieWithOtpParameters;

/**
 * An {@link OLUssoCookieOtpAuthenticationActivity} is the class used to authenticate the user
 * on the USSO network using a phone number and a OTP code.<br>
 * It uses a {@link OLAuthenticationListener} to follow the progression the authentication process and
 * the user can cancel the authentication process when he wants.<br>
 * <br>
 * There are 2 ways to launch this Activity:
 * <ul>
 * <li>Use {@link #getNewIntent(android.content.Context, String, String, boolean)} (the recommended way)
 * and {@link android.content.Context#startActivity(android.content.Intent)}</li>
 * <li>Use {@link android.content.Context#startActivity(android.content.Intent)} with an Intent:
 * <pre class="code-bloc">
 * Intent intent = new Intent(this, OLUssoCookieOtpAuthenticationActivity.class);
 * intent.putExtra("com.orange.authentication.manager.ui.EXTRA_SHARE_KEY", "[[SHARE_KEY]]");
 * intent.putExtra("com.orange.authentication.manager.ui.EXTRA_SERVICE_NAME", "[[SERVICE_NAME]]");
 * startActivity(intent);</pre>
 * </li>
 * </ul>
 * @see com.orange.authentication.manager.OLAuthenticationManager
 */
public class OLUssoCookieOtpAuthenticationActivity extends ActionBarActivity
implements View.OnClickListener, OLAuthenticationListener {

	/**
	 * Extra field to put with the phone number (as a String) to prefill its field.
	 */
	private static final String EXTRA_MSISDN = "com.orange.authentication.manager.ui.EXTRA_MSISDN";
	/**
	 * Extra field to put with the name of the service (as a String) to authenticate with.
	 */
	private static final String EXTRA_SERVICE_NAME = "com.orange.authentication.manager.ui.EXTRA_SERVICE_NAME";
	/**
	 * Extra field to put with the shared key (as a String) of the service to authenticate with.
	 */
	private static final String EXTRA_SHARE_KEY = "com.orange.authentication.manager.ui.EXTRA_SHARE_KEY";
	/**
	 * Extra field to put with a boolean (true to display numbers keyboard by default)
	 * to display the "numbers" keyboard by default.
	 */
	private static final String EXTRA_NUM_KEYBOARD = "com.orange.authentication.manager.ui.EXTRA_NUM_KEYBOARD";
	/**
	 * Prefix passed to phoneNumberToMsisdn when converting the typed number.
	 */
	private static final String INTERNATIONAL_HEADER = "33";
	private static final String VIEW_STEP = "VIEW_STEP";

	private static final int VIEW_STEP_1 = 1;
	private static final int VIEW_STEP_2 = 2;

	/**
	 * Creates a new {@link android.content.Intent} to launch this Activity with.<br/>
	 *
	 * @param context   the context to create the Intent with.
	 * @param sharedKey the shared key of the service to authenticate with.
	 * @param service   the name of the service to authenticate with.
	 * @return the {@link android.content.Intent} to launch this Activity.
	 */
	public static Intent getNewIntent(final Context context, final String sharedKey, final String service) {
		// Defaults to no prefilled number and the numbers keyboard on.
		return OLUssoCookieOtpAuthenticationActivity.getNewIntent(context, sharedKey, service, null, true);
	}

	/**
	 * Creates a new {@link android.content.Intent} to launch this Activity with.<br/>
	 * If <code>msisdn</code> is set or not empty, it will be used to prefill to phone number field.
	 *
	 * @param context          the context to create the Intent with.
	 * @param sharedKey        the shared key of the service to authenticate with.
	 * @param service          the name of the service to authenticate with.
	 * @param msisdn           the phone number to prefill the associated field with.
	 * @param keyboardOverride <code>true</code> to display the "numbers" keyboard by default, <code>false</code> to <b>NOT</b> display it.
	 * @return the {@link android.content.Intent} to launch this Activity.
	 */
	public static Intent getNewIntent(final Context context, final String sharedKey, final String service, final String msisdn,
									  final boolean keyboardOverride) {
		final Intent intent = new Intent(context, OLUssoCookieOtpAuthenticationActivity.class);
		intent.putExtra(OLUssoCookieOtpAuthenticationActivity.EXTRA_SERVICE_NAME, service);
		intent.putExtra(OLUssoCookieOtpAuthenticationActivity.EXTRA_SHARE_KEY, sharedKey);
		intent.putExtra(OLUssoCookieOtpAuthenticationActivity.EXTRA_MSISDN, msisdn);
		intent.putExtra(OLUssoCookieOtpAuthenticationActivity.EXTRA_NUM_KEYBOARD, keyboardOverride);
		return intent;
	}

	/**
	 * Creates a new {@link android.content.Intent} to launch this Activity with.<br/>
	 *
	 * @param context          the context to create the Intent with.
	 * @param sharedKey        the shared key of the service to authenticate with.
	 * @param service          the name of the service to authenticate with.
	 * @param keyboardOverride <code>true</code> to display the "numbers" keyboard by default, <code>false</code> to <b>NOT</b> display it.
	 * @return the {@link android.content.Intent} to launch this Activity.
	 */
	public static Intent getNewIntent(final Context context, final String sharedKey, final String service,
									  final boolean keyboardOverride) {
		// Same as the five-argument form with no prefilled number.
		return OLUssoCookieOtpAuthenticationActivity.getNewIntent(context, sharedKey, service, null, keyboardOverride);
	}

	EditText mCode;

	private int mCurrentStep;

	private Button mCancelButton;

	EditText mPhoneNumber;

	private ProgressBar mProgressBar;

	private String mService;

	private String mSharedKey;

	Button mValidateButton;

	/**
	 * On step one, the typed number is converted and checked before the manager is initialized. On
	 * step two, the loading state follows the value setOtp returns, so a rejected code leaves the
	 * form editable.
	 */
	final void authenticate() {
		String phoneNumber;

		if (this.isOnStepOne()) {
			phoneNumber = OLAuthenticationTools.phoneNumberToMsisdn(this.mPhoneNumber.getText().toString().trim(),
					OLUssoCookieOtpAuthenticationActivity.INTERNATIONAL_HEADER);

			if (!OLAuthenticationTools.isMsisdn(phoneNumber)) {
				this.displayError(R.string.AUTH_MANAGER_ERROR_MSISDN);
			} else {
				OLUssoCookieWithOtpParameters params = new OLUssoCookieWithOtpParameters(phoneNumber, this.mSharedKey, this.mService);

				OLAuthenticationManager.getInstance().initialize(this, params);
				this.setIsLoading(true);
			}
		} else {
			final String code = this.mCode.getText().toString().trim();

			// A code of only spaces is trimmed to empty and rejected here, before setOtp is
			// called.
			if (code.length() == 0) {
				this.displayError(R.string.AUTH_MANAGER_ERROR_OTP_CODE);
			} else {
				this.setIsLoading(OLAuthenticationManager.getInstance().setOtp(code));
			}
		}
	}

	private void cancel() {
		this.cancel(false);
	}

	/**
	 * Unwinds one level per call after always shutting down the manager. While loading, it only
	 * stops loading. On step two, it returns to step one. On step one, or when finish is true, it
	 * ends with RESULT_CANCELED.
	 */
	private void cancel(final boolean finish) {
		boolean endActivity = finish;

		OLAuthenticationManager.getInstance().shutdown();

		if (this.isLoading()) {
			this.setIsLoading(false);
		} else if (!this.isOnStepOne()) {
			this.setViewStep(OLUssoCookieOtpAuthenticationActivity.VIEW_STEP_1);
		} else {
			endActivity = true;
		}

		if (endActivity) {
			this.setResult(Activity.RESULT_CANCELED);
			this.finish();
		}
	}

	private void displayError(final int message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * The loading state lives only in the progress bar's visibility, not in a field. Anything that
	 * shows or hides the bar changes what cancel() and onResume() see.
	 */
	private boolean isLoading() {
		return this.mProgressBar.getVisibility() == View.VISIBLE;
	}

	final boolean isOnStepOne() {
		return this.mCurrentStep == OLUssoCookieOtpAuthenticationActivity.VIEW_STEP_1;
	}

	/**
	 * Stopping loading recomputes the validate button from the current field, so an empty field
	 * leaves it disabled. Alpha 0 hides the label while the button keeps its size under the
	 * progress bar.
	 */
	private void setIsLoading(final boolean isLoading) {
		if (isLoading) {
			this.mProgressBar.setVisibility(View.VISIBLE);
			this.mValidateButton.setEnabled(false);
			this.mValidateButton.setTextColor(this.mValidateButton.getTextColors().withAlpha(0));
			this.mPhoneNumber.setEnabled(false);
			this.mCode.setEnabled(false);
		} else if (this.isOnStepOne()) {
			this.mProgressBar.setVisibility(View.GONE);
			this.mValidateButton.setEnabled(this.mPhoneNumber.getText().toString().trim().length() > 0);
			this.mValidateButton.setTextColor(this.mValidateButton.getTextColors().withAlpha(255));
			this.mPhoneNumber.setEnabled(true);
			this.mCode.setEnabled(true);
		} else {
			this.mProgressBar.setVisibility(View.GONE);
			this.mValidateButton.setEnabled(this.mCode.getText().toString().trim().length() > 0);
			this.mValidateButton.setTextColor(this.mValidateButton.getTextColors().withAlpha(255));
			this.mPhoneNumber.setEnabled(false);
			this.mCode.setEnabled(true);
			this.mPhoneNumber.setEnabled(true);
		}
	}

	/**
	 * Any step value other than VIEW_STEP_1 is shown as step two, including a value restored from
	 * saved state. mCurrentStep is set only after all views are switched.
	 */
	private void setViewStep(final int step) {
		int validateText;
		int step1Visibility = View.VISIBLE;
		int step2Visibility = View.GONE;


		if (step == OLUssoCookieOtpAuthenticationActivity.VIEW_STEP_1) {
			validateText = R.string.AUTH_MANAGER_BTN_NEXT;
			step1Visibility = View.VISIBLE;
			step2Visibility = View.GONE;
		} else {
			// The label shows the number as typed and trimmed, not the converted MSISDN.
			validateText = R.string.AUTH_MANAGER_BTN_SIGN_IN;
			((TextView) this.findViewById(R.id.codeLabel)).setText(this.getString(R.string.AUTH_MANAGER_LABEL_OTP_CODE, this.mPhoneNumber.getText().toString().trim()));
			step1Visibility = View.GONE;
			step2Visibility = View.VISIBLE;
		}

		this.setViewTitle(step);

		this.mCode.setVisibility(step2Visibility);
		this.findViewById(R.id.codeLabel).setVisibility(step2Visibility);
		this.findViewById(R.id.codeLabel2).setVisibility(step2Visibility);
		this.mPhoneNumber.setVisibility(step1Visibility);
		this.findViewById(R.id.mobileLabel).setVisibility(step1Visibility);
		this.mValidateButton.setText(validateText);
		this.mCurrentStep = step;
	}

	private void setViewTitle(final int step) {
		this.setTitle(step == OLUssoCookieOtpAuthenticationActivity.VIEW_STEP_1 ? this.getString(R.string.AUTH_MANAGER_TITLE_AUTHENTICATION)
				: this.getString(R.string.AUTH_MANAGER_LABEL_MSISDN_LOGIN));
	}

	/**
	 * Going back from step two returns to step one without shutting down the manager, unlike
	 * cancel().
	 */
	@Override
	public void onBackPressed() {
		if (this.mCurrentStep == OLUssoCookieOtpAuthenticationActivity.VIEW_STEP_1) {
			super.onBackPressed();
		} else {
			this.setViewStep(OLUssoCookieOtpAuthenticationActivity.VIEW_STEP_1);
		}
	}

	@Override
	public void onClick(final View view) {
		if (view == this.mValidateButton) {
			// The keyboard is hidden before authenticating so the error toast and progress bar are
			// not covered.
			final InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.mValidateButton.getWindowToken(), 0);
			this.authenticate();
		} else if (view.getId() == R.id.cancelButton) {
			this.cancel();
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.auth_manager_authentication_otp);
		ActionBarHelper actionBarHelper = this.getActionBarHelper();
		ActionBarHelper.LayoutParams layout = new ActionBarHelper.LayoutParams(
				ActionBarHelper.LayoutParams.WRAP_CONTENT,
				ActionBarHelper.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_VERTICAL | Gravity.RIGHT);

		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.auth_manager_logo_orange);
		layout.rightMargin = getResources().getDimensionPixelSize(R.dimen.auth_manager_default_margin);
		actionBarHelper.setCustomView(imageView, layout);
		actionBarHelper.setDisplayShowTitleEnabled(true);
		actionBarHelper.setDisplayShowCustomEnabled(true);
		actionBarHelper.setDisplayHomeAsUpEnabled(true);
		actionBarHelper.setDisplayShowHomeEnabled(false);

		// getExtras() returns null for an Intent without extras, so this Activity must be started
		// with at least one extra, as getNewIntent always does.
		this.mSharedKey = this.getIntent().getExtras().getString(OLUssoCookieOtpAuthenticationActivity.EXTRA_SHARE_KEY);
		this.mService = this.getIntent().getExtras().getString(OLUssoCookieOtpAuthenticationActivity.EXTRA_SERVICE_NAME);

		this.mProgressBar = (ProgressBar) this.findViewById(R.id.progressBar);
		this.mValidateButton = (Button) this.findViewById(R.id.validateButton);
		this.mCancelButton = (Button) this.findViewById(R.id.cancelButton);
		this.mPhoneNumber = (EditText) this.findViewById(R.id.mobile);
		this.mCode = (EditText) this.findViewById(R.id.code);

		// The extra only changes the code field's input type. A missing value reads as false,
		// keeping the layout's default.
		if (this.getIntent().getExtras().getBoolean(OLUssoCookieOtpAuthenticationActivity.EXTRA_NUM_KEYBOARD)) {
			this.mCode.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		int defaultStep = VIEW_STEP_1;
		// Restores the step saved in onSaveInstanceState. Loading state is not saved; onResume
		// rebuilds it from the manager.
		if(null != savedInstanceState && savedInstanceState.containsKey(VIEW_STEP)) {
			defaultStep = savedInstanceState.getInt(VIEW_STEP);
		}
		this.setViewStep(defaultStep);
		this.mValidateButton.setEnabled(false);
		this.mValidateButton.setOnClickListener(this);
		this.mCancelButton.setOnClickListener(this);

		final TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(final Editable s) {
				boolean validButtonState;

				if (OLUssoCookieOtpAuthenticationActivity.this.isOnStepOne()) {
					Log.d("TEST_TAG", "isOnStepOne test");
					validButtonState = OLUssoCookieOtpAuthenticationActivity.this.mPhoneNumber.getText().toString().trim().length() > 0;
				} else {
					Log.d("TEST_TAG", "isOnStepTwo test");
					validButtonState = OLUssoCookieOtpAuthenticationActivity.this.mCode.getText().toString().trim().length() > 0;
				}
				Log.d("TEST_TAG", "afterTextChanged = "+validButtonState);
				OLUssoCookieOtpAuthenticationActivity.this.mValidateButton.setEnabled(validButtonState);
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count,
										  final int after) {

			}

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before,
									  final int count) {
			}
		};

		this.mPhoneNumber.addTextChangedListener(textWatcher);
		this.mCode.addTextChangedListener(textWatcher);

		// Prefills phone number field with "extra" phone number
		// when one is given
		final String extraPhonenumber = this.getIntent().getExtras().getString(OLUssoCookieOtpAuthenticationActivity.EXTRA_MSISDN);
		if (!TextUtils.isEmpty(extraPhonenumber)) {
			this.mPhoneNumber.append(extraPhonenumber);
			this.mValidateButton.requestFocus();
		}

		final TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView v, final int actionId,
										  final KeyEvent event) {

				// The && binds tighter than ||, so this is (step one and phone not blank) or (code
				// not blank). Returning false lets the keyboard still run its default action.
				if ((actionId == EditorInfo.IME_ACTION_DONE)
						&& (OLUssoCookieOtpAuthenticationActivity.this.isOnStepOne() && OLUssoCookieOtpAuthenticationActivity.this.mPhoneNumber.getText().toString().trim().length() > 0
						|| OLUssoCookieOtpAuthenticationActivity.this.mCode.getText().toString().trim().length() > 0)) {
					OLUssoCookieOtpAuthenticationActivity.this.authenticate();
				}
				return false;
			}
		};

		this.mPhoneNumber.setOnEditorActionListener(onEditorActionListener);
		this.mCode.setOnEditorActionListener(onEditorActionListener);

	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean returnValue = true;

		// The back key is consumed here and routed to cancel(), returning true. All other keys go to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.cancel();
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean returnValue = true;

		switch (item.getItemId()) {
			// The up arrow behaves like the cancel button, unwinding one level per press.
			case android.R.id.home:
				this.cancel();
				break;
			default:
				returnValue = super.onOptionsItemSelected(item);
		}

		return returnValue;
	}

	/**
	 * The listener is removed while paused, so state changes made in the background never reach
	 * this screen.
	 */
	@Override
	protected void onPause() {
		OLAuthenticationManager.getInstance().removeListener(this);
		super.onPause();
	}

	/**
	 * Because paused-time changes were missed, loading is cleared here unless the manager is still
	 * AUTHENTICATING.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		OLAuthenticationManager.getInstance().addListener(this);
		if (!(OLAuthenticationManager.getInstance().getState() == OLAuthenticationState.AUTHENTICATING)) {
			this.setIsLoading(false);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Rebuilds the step views once the phone field's text has been restored.
		this.setViewStep(this.mCurrentStep);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the step so that a recreated Activity reopens on the same step.
		outState.putInt(VIEW_STEP, mCurrentStep);
		super.onSaveInstanceState(outState);
	}

	/**
	 * WAIT_FOR_OTP without an exception means step one succeeded, so the code field is shown.
	 * WAIT_FOR_OTP with an exception keeps step two and only shows an error. Other states are
	 * ignored. A resource of -1 means no message.
	 */
	@Override
	public void stateChanged(final OLAuthenticationState previousState, final OLAuthenticationState state,
							 final OLStateChangedException e) {
		int resource = -1;

		if (state == OLAuthenticationState.WAIT_FOR_OTP && e == null) {
			this.setViewStep(OLUssoCookieOtpAuthenticationActivity.VIEW_STEP_2);
			this.setIsLoading(false);
		} else if (state == OLAuthenticationState.READY) {
			this.setResult(Activity.RESULT_OK);
			this.finish();
		} else if (state == OLAuthenticationState.FAILURE || state == OLAuthenticationState.WAIT_FOR_OTP) {
			if (e instanceof OLUssoCookieOtpInvalidMsisdnException) {
				resource = R.string.AUTH_MANAGER_ERROR_MSISDN;
			} else if (e instanceof OLUssoCookieOtpBlackListedMsisdnException) {
				resource = R.string.AUTH_MANAGER_ERROR_BLACKLISTED_MSISDN;
			} else if (e instanceof OLUssoCookieOtpInvalidCodeException) {
				resource = R.string.AUTH_MANAGER_ERROR_OTP_CODE;
			} else if (e instanceof OLUssoCookieOtpExpiredCodeException) {
				resource = R.string.AUTH_MANAGER_ERROR_OTP_EXPIRED_CODE;
			} else if (e instanceof OLNoNetworkException) {
				resource = R.string.AUTH_MANAGER_ERROR_NO_NETWORK;
			} else {
				resource = R.string.AUTH_MANAGER_ERROR_AUTHENTICATION;
			}
			this.setIsLoading(false);
		}

		if (resource != -1) {
			this.displayError(resource);
		}
	}

}
