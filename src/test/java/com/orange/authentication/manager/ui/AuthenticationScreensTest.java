/*
 * Drives the library's account selector, login form and OTP screen under Robolectric against a
 * local SignInServer. The server's address goes in through the com.orange.authentication.URI
 * system property, since the screens build their own login parameters. Tests that need saved
 * accounts first sign in through the manager in storeTwoIdentities. Every screen opened through
 * start is kept in mScreens so tearDown can pause it before the shared manager is shut down and
 * the property cleared. Results are read from result codes, views, toasts and the manager's
 * current identity.
 */
package com.orange.authentication.manager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.orange.authentication.R;
import com.orange.authentication.manager.OLAuthenticationManager;
import com.orange.authentication.manager.OLAuthenticationState;
import com.orange.authentication.manager.OLUssoCookieIdentity;
import com.orange.authentication.manager.OLUssoCookieWithEmailPasswordParameters;
import com.orange.authentication.manager.OLUssoCookieWithMsisdnPasswordParameters;
import com.orange.authentication.manager.StateRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import signin.SignInServer;

/**
 * The library's screens under Robolectric, against the sign-in stand-in that the
 * com.orange.authentication.URI property points them at.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationScreensTest {

    private static final String SERVICE = "VOD-EW";
    private static final String MSISDN = "33612345678";

    private final OLAuthenticationManager mManager = OLAuthenticationManager.getInstance();
    /**
     * Controllers of every screen a test started, so tearDown can pause each one.
     */
    private final List<ActivityController<? extends Activity>> mScreens = new ArrayList<ActivityController<? extends Activity>>();
    private SignInServer mServer;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mServer = new SignInServer();
        // Set before any screen starts and cleared in tearDown, after the manager is shut down.
        System.setProperty("com.orange.authentication.URI", mServer.start());
    }

    @After
    public void tearDown() {
        // paused screens stop listening to the manager, which outlives the test
        for (ActivityController<? extends Activity> screen : mScreens) {
            screen.pause();
        }
        mManager.shutdown();
        System.clearProperty("com.orange.authentication.URI");
        mServer.stop();
    }

    /** Stores Jean's then Marie's identity, as two earlier logins would. */
    private void storeTwoIdentities() throws Exception {
        // Uses a recorder of its own, detached at the end. The second login waits for READY twice
        // because the recorder keeps the first. The phone login runs last, so it becomes the last
        // used identity and the selector's first row.
        StateRecorder recorder = new StateRecorder();
        mManager.addListener(recorder);
        mManager.initialize(mContext, new OLUssoCookieWithEmailPasswordParameters("jean.dupont@example.test", "jean-secret", true, SERVICE));
        recorder.await(OLAuthenticationState.READY);
        mManager.initialize(mContext, new OLUssoCookieWithMsisdnPasswordParameters(MSISDN, "marie-secret", true, SERVICE));
        recorder.await(OLAuthenticationState.READY, 2);
        mManager.shutdown();
        mManager.removeListener(recorder);
    }

    /**
     * Runs the main looper until the screen has called finish, at most about ten seconds, so its
     * result code can be read.
     */
    private static void idleUntilFinishing(final Activity activity) throws Exception {
        StateRecorder.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start and resume with the given intent.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        mScreens.add(controller);
        return controller.get();
    }

    private OLUssoUserAccountSelectorActivity startSelector() {
        return start(OLUssoUserAccountSelectorActivity.class, OLUssoUserAccountSelectorActivity.getIntent(mContext, SERVICE));
    }

    @Test
    public void accountSelectorListsAndDeletesStoredIdentities() throws Exception {
        storeTwoIdentities();
        OLUssoUserAccountSelectorActivity selector = startSelector();

        // With no session running, the selector shows its not-logged title.
        assertEquals(mContext.getString(R.string.AUTH_MANAGER_IDENTITIES_TITLE_NOT_LOGGED), text(selector, R.id.title));
        ViewGroup rows = (ViewGroup) selector.findViewById(R.id.identitesContainer);
        assertEquals(2, rows.getChildCount());
        // Rows follow the stored order: the phone account first, its login shown as the number
        // with a leading plus, then the email account.
        assertEquals("Marie Martin", ((TextView) rows.getChildAt(0).findViewById(R.id.displayName)).getText().toString());
        assertEquals("+" + MSISDN, ((TextView) rows.getChildAt(0).findViewById(R.id.login)).getText().toString());
        assertEquals("jean.dupont@example.test", ((TextView) rows.getChildAt(1).findViewById(R.id.login)).getText().toString());

        // The delete button opens a confirmation dialog; its positive button deletes, and idling
        // the looper lets the list drop to the one row that matches the one identity left in the
        // store.
        rows.getChildAt(0).findViewById(R.id.deleteItem).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, rows.getChildCount());
        assertEquals("jean.dupont@example.test", ((TextView) rows.getChildAt(0).findViewById(R.id.login)).getText().toString());
        assertEquals(1, mManager.getAllIdentities(mContext, OLUssoCookieIdentity.class).size());
    }

    @Test
    public void accountSelectorSignsInWithATappedIdentity() throws Exception {
        storeTwoIdentities();
        OLUssoUserAccountSelectorActivity selector = startSelector();

        ((ViewGroup) selector.findViewById(R.id.identitesContainer)).getChildAt(0).performClick();
        // Tapping the first row signs in the phone account; the selector finishes with RESULT_OK
        // and m2002 becomes the current identity.
        idleUntilFinishing(selector);

        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        assertEquals("m2002", ((OLUssoCookieIdentity) mManager.getCurrentIdentity()).getUserId());
    }

    @Test
    public void accountSelectorStartsTheLoginFormForAnotherAccount() {
        OLUssoUserAccountSelectorActivity selector = startSelector();

        // With nothing stored, the delete control is hidden; add starts the login form for a
        // result.
        assertEquals(View.GONE, selector.findViewById(R.id.delete).getVisibility());
        selector.findViewById(R.id.add).performClick();

        assertEquals(OLUssoCookieLoginPasswordAuthenticationActivity.class.getName(),
                shadowOf(selector).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void accountSelectorReportsAFailureOfAnotherLogin() throws Exception {
        // The selector is shown but no row is tapped, so the failing login below was not started
        // by it.
        startSelector();

        // a login the selector did not start fails while it is shown: no row was tapped
        mManager.initialize(mContext, new OLUssoCookieWithEmailPasswordParameters("jean.dupont@example.test", "wrong", false, SERVICE));
        // Waits for any toast; the expected one is the authentication error, and the manager must
        // then be back at UNINITIALIZED.
        StateRecorder.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });

        assertEquals(mContext.getString(R.string.AUTH_MANAGER_ERROR_AUTHENTICATION), ShadowToast.getTextOfLatestToast());
        assertEquals(OLAuthenticationState.UNINITIALIZED, mManager.getState());
    }

    @Test
    public void loginFormSignsIn() throws Exception {
        // The form gets the number in national spaced form; the signed-in identity's number must
        // come out as the international 33612345678.
        OLUssoCookieLoginPasswordAuthenticationActivity form = start(OLUssoCookieLoginPasswordAuthenticationActivity.class,
                OLUssoCookieLoginPasswordAuthenticationActivity.getNewIntent(mContext, "06 12 34 56 78", SERVICE));

        ((EditText) form.findViewById(R.id.pwdEditText)).setText("marie-secret");
        form.findViewById(R.id.validateButton).performClick();
        idleUntilFinishing(form);

        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals(MSISDN, ((OLUssoCookieIdentity) mManager.getCurrentIdentity()).getMsisdn());
    }

    @Test
    public void otpScreenSendsThenChecksTheCode() throws Exception {
        final OLUssoCookieOtpAuthenticationActivity otp = start(OLUssoCookieOtpAuthenticationActivity.class,
                OLUssoCookieOtpAuthenticationActivity.getNewIntent(mContext, "vod-ew-otp-key", SERVICE));
        final EditText code = (EditText) otp.findViewById(R.id.code);
        // The code field stays hidden until a code has been sent.
        assertEquals(View.GONE, code.getVisibility());

        ((EditText) otp.findViewById(R.id.mobile)).setText("06 12 34 56 78");
        otp.findViewById(R.id.validateButton).performClick();
        // Waits until the code field shows, validate is disabled and the progress bar is hidden;
        // the label must then repeat the number as it was typed.
        StateRecorder.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return code.getVisibility() == View.VISIBLE && otp.findViewById(R.id.validateButton).isEnabled() == false
                        && otp.findViewById(R.id.progressBar).getVisibility() == View.GONE;
            }
        });
        assertTrue(text(otp, R.id.codeLabel).contains("06 12 34 56 78"));

        String sent = mServer.getSentCode(MSISDN);
        // Same choice of wrong code as SignInTest.otpLogin; it must bring the OTP code error toast
        // while the screen stays open.
        code.setText(sent.equals("000000") ? "111111" : "000000");
        otp.findViewById(R.id.validateButton).performClick();
        StateRecorder.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(mContext.getString(R.string.AUTH_MANAGER_ERROR_OTP_CODE), ShadowToast.getTextOfLatestToast());

        code.setText(sent);
        otp.findViewById(R.id.validateButton).performClick();
        // The right code signs in, and the screen finishes with RESULT_OK.
        idleUntilFinishing(otp);
        assertEquals(Activity.RESULT_OK, shadowOf(otp).getResultCode());
    }
}
