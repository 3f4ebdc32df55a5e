/*
 * Signs users in and out through SessionManager the way MainActivity drives it. The back end is a
 * local SignInServer with two accounts, plus the VodServer from BackEndTest; a SetTopBox is
 * reached over SSDP for renting on the TV. RecordingMain records instead of drawing, so a test
 * reads the last fragment shown, the warnings, and the rent and bookmark counts. The sign-in
 * library is a process-wide singleton, so the session's listener is removed and the library shut
 * down before each new session and after every test.
 */
package com.orange.vode.fr.vode.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.orange.authentication.manager.OLAuthenticationManager;
import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.activity.MainActivity;
import com.orange.vode.fr.vode.async.BackEndTest;
import com.orange.vode.fr.vode.async.CatalogCache;
import com.orange.vode.fr.vode.async.ItemErrorCallback;
import com.orange.vode.fr.vode.fragments.ConnexionForTabsFragment;
import com.orange.vode.fr.vode.fragments.DialogConnexionFragment;
import com.orange.vode.fr.vode.fragments.DialogMessageFragment;
import com.orange.vode.fr.vode.fragments.FavorisFragment;
import com.orange.vode.fr.vode.fragments.MyAccountForTabsFragment;
import com.orange.vode.fr.vode.fragments.MyVideoRentsNewTVFragment;
import com.orange.vode.fr.vode.model.ContentStore;
import com.orange.vode.fr.vode.model.VodItem;
import com.orange.vode.fr.vode.utils.RemoteControlTask;
import com.orange.vode.fr.vode.utils.VodeUrls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import settopbox.SetTopBox;
import signin.SignInServer;

/**
 * The session's jobs as the main screen drives them (authenticate, submitCredentials, the ready
 * message of onResume), against the sign-in, back end and set-top box stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest extends BackEndTest {
    /** The app checks an e-mail's form itself (a top-level domain of 2 or 3 letters). */
    private static final String EMAIL = "jean.dupont@example.com";
    /**
     * The second account signs in by this mobile number instead of by e-mail.
     */
    private static final String MSISDN = "33612345678";

    /** The main screen, with what it shows recorded instead of drawn. */
    public static class RecordingMain extends MainActivity {
        /**
         * Every fragment passed to showFragment, in order; last() returns the one most tests
         * check.
         */
        final List<Fragment> shown = new ArrayList<Fragment>();
        final List<String> warnings = new ArrayList<String>();
        int rentsStarted;
        int bookmarkToggles;

        @Override public void showFragment(Fragment f, boolean clear, boolean back, boolean byPass) { shown.add(f); }
        @Override public DialogFragment showWarning(String msg) { warnings.add(msg); return null; }
        @Override public void startRent() { rentsStarted++; }
        @Override public void toggleBookmark() { bookmarkToggles++; }
        @Override public void showStatus(String s, boolean b) { }
        @Override public void displayText(String s, boolean b) { }
        @Override public void updateAccountMenu(boolean invalidate) { }
        @Override public void showLoading() { }
        @Override public void hideLoading() { }
        @Override public void hideLoadingMessage() { }
        @Override public void showCastTutorial() { }
        @Override public void refreshVideoSheet() { }

        Fragment last() {
            return shown.isEmpty() ? null : shown.get(shown.size() - 1);
        }
    }

    private SignInServer signIn;
    private SessionManager session;
    private RecordingMain main;

    @Before
    public void startSession() throws Exception {
        // Points ampBaseUrl at a path on the local server before any session request is made.
        VodeUrls.ampBaseUrl = server.getBaseUrl() + "/amp_generic";
        File accounts = File.createTempFile("accounts", ".txt");
        accounts.deleteOnExit();
        // Two accounts, one reached by e-mail and one by phone number, each with its password,
        // then one service line; SignInServer reads this file.
        Files.write(accounts.toPath(), Arrays.asList("account|i1001|1|" + EMAIL + "||jean-secret|Jean|Dupont|",
                "account|m2002|2||" + MSISDN + "|marie-secret|Marie|Martin|", "service|VOD-EW|vod-ew-otp-key"));
        signIn = new SignInServer(accounts);
        // Set before start(false), so the session's sign-in calls go to the local server;
        // stopSession clears it.
        System.setProperty("com.orange.authentication.URI", signIn.start());
        session = start(false);
    }

    /**
     * A new session, initialised, with a new main screen. Attached as at the app's start, it signs
     * in again; else it stays logged out until a test signs in.
     */
    private SessionManager start(boolean attach) throws Exception {
        // The previous session stays registered with the library; removing it first keeps two
        // sessions from receiving the same sign-in events.
        OLAuthenticationManager.getInstance().removeListener(SessionManager.getInstance());
        // Clears the static instance so getInstance builds a new session, as at a new app start.
        forget(SessionManager.class);
        SessionManager started = SessionManager.getInstance();
        started.init(context);
        // The activity is only created, not set up, so its lifecycle methods do not run; tests
        // send the ready message themselves.
        main = Robolectric.buildActivity(RecordingMain.class).get();
        if (attach) {
            // attach is expected to sign in again from a kept identity, while setActivity only
            // links the screen.
            started.attach(main);
        } else {
            started.setActivity(main);
        }
        return started;
    }

    @After
    public void stopSession() {
        // Uses the field, because a test may have replaced the session created in startSession.
        OLAuthenticationManager.getInstance().removeListener(session);
        OLAuthenticationManager.getInstance().shutdown();
        System.clearProperty("com.orange.authentication.URI");
        signIn.stop();
    }

    /** The account tab's form, validated with these credentials; waits for the account page. */
    private void signIn(String login, String password, boolean keep) throws Exception {
        // With nobody signed in, this request is expected to show a DialogConnexionFragment, read
        // back through main.last().
        session.authenticate(4, null, main);
        submit((DialogConnexionFragment) main.last(), login, password, keep);
        session.handler.sendEmptyMessage(1); // the main screen is ready (onResume)
        waitFor(() -> main.last() instanceof MyAccountForTabsFragment);
    }

    /** Shows the form the session made, types into it and presses its validate button. */
    private void submit(DialogConnexionFragment form, String login, String password, boolean keep) {
        // The session only builds the form, so it is shown in a separate, set-up FragmentActivity
        // to get its view inflated.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        form.show(host.getSupportFragmentManager(), "form");
        // Runs the show transaction now, so getView returns the inflated view.
        host.getSupportFragmentManager().executePendingTransactions();
        View view = form.getView();
        ((EditText) view.findViewById(R.id.session_login)).setText(login);
        ((EditText) view.findViewById(R.id.session_password)).setText(password);
        ((CheckBox) view.findViewById(R.id.session_keep_connected)).setChecked(keep);
        // The validate button has no id used here, so it is found by its text, searching the view
        // tree depth first.
        button(view, context.getString(R.string.validate)).performClick();
    }

    private static Button button(View view, String text) {
        // contentEquals compares with the button's CharSequence text directly.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no button in this subtree has that text; the caller would then fail on
        // performClick.
        return null;
    }

    @Test
    public void emailAndPasswordSignIn() throws Exception {
        signIn(EMAIL, "jean-secret", true);

        // Signing in with keep set is expected to save an identity and turn on keep-alive.
        assertTrue(session.isSessionValid());
        assertEquals(EMAIL, session.getAccount().getEmail());
        assertNotNull(LoginUtils.loadIdentity(context));
        assertTrue(session.isKeepAlive());
    }

    @Test
    public void wrongPasswordLeavesTheUserOutAndSaysSo() throws Exception {
        session.authenticate(4, null, main);
        submit((DialogConnexionFragment) main.last(), EMAIL, "not-the-password", false);
        session.handler.sendEmptyMessage(1);
        // Waits for the warning rather than the account page, which a wrong password never
        // reaches.
        waitFor(() -> !main.warnings.isEmpty());

        assertEquals(context.getString(R.string.cannot_identify), main.warnings.get(0));
        // The form is expected to give way to the logged-out ConnexionForTabsFragment.
        assertTrue(main.last() instanceof ConnexionForTabsFragment);
        assertFalse(session.isLoggedIn());
        assertNull(LoginUtils.loadIdentity(context));
    }

    @Test
    public void loginsThatAreNeitherEmailNorNumberAreRefusedBeforeAnyRequest() {
        // Each malformed input gets its own expected code: 7 for an empty login, 5 for an empty
        // password, 4 for a login that is neither an e-mail nor a number.
        assertEquals(7, LoginUtils.login("", "pwd", false, context));
        assertEquals(5, LoginUtils.login(EMAIL, "", false, context));
        assertEquals(4, LoginUtils.login("jean dupont", "pwd", false, context));
    }

    @Test
    public void mobileNumberSignIn() throws Exception {
        signIn(MSISDN, "marie-secret", false);

        assertTrue(session.isSessionValid());
        assertEquals(MSISDN, session.getAccount().getPhoneNumber());
    }

    @Test
    public void keptConnectionSignsInAgainAtTheNextStart() throws Exception {
        signIn(EMAIL, "jean-secret", true);
        // Closes the app's side of things: the library is shut down, and a new attached session
        // must sign in again from what keep saved.
        OLAuthenticationManager.getInstance().removeListener(session);
        OLAuthenticationManager.getInstance().shutdown();

        session = start(true);
        waitFor(() -> session.isSessionValid());
        assertEquals(EMAIL, session.getAccount().getEmail());
    }

    @Test
    public void logoutClearsPreferencesIdentityAndBookmarks() throws Exception {
        signIn(EMAIL, "jean-secret", true);
        VodItem[] loaded = new VodItem[1];
        CatalogCache.getInstance().loadArticleDetails(context, "V2", "VIDEO", "2424VIDEO", new ItemErrorCallback() {
            public void onItemReady(VodItem item) { loaded[0] = item; }
            public void onError(String error) { }
        });
        waitFor(() -> loaded[0] != null);
        ContentStore store = ContentStore.getInstance(context);
        // Gives the stored V2 article a bookmark id, so the logout can be seen clearing it.
        store.updateArticleField("V2", loaded[0].getPrimaryCatalogId(), "B1", "bookmarkId");
        assertEquals("B1", store.findArticleByExtId("V2").getBookmarkId());

        // Code 3 is expected to log out synchronously, since the checks below run without waiting.
        session.authenticate(3, null, main);

        assertFalse(session.isKeepAlive());
        assertNull(LoginUtils.loadIdentity(context));
        assertFalse(session.isLoggedIn());
        assertNull(session.getAccount());
        assertNull(store.findArticleByExtId("V2").getBookmarkId());
    }

    @Test
    public void userInfoSetsTheAccountsRights() throws Exception {
        signIn(EMAIL, "jean-secret", false);
        Account account = session.getAccount();
        // Clears rights, the new-TV flag and options, so the refresh must set them again from the
        // server's user info.
        account.setRights(null);
        account.setNewTV(false);
        account.setOptions(null);

        session.refreshUserInfo(null);
        // The subscription flag turning true shows that the refresh has answered.
        waitFor(() -> account.hasSvodSubscription());

        assertTrue(account.isNewTv());
        assertTrue(account.isQualityChoiceAllowed());
        assertTrue(account.isAtHome());
        assertEquals("INTERNET", account.getType());
    }

    @Test
    public void requestsOfAUserNotLoggedInAskForALogin() {
        // For each of these codes, a logged-out user gets the dialog form, not the tab page that
        // code 4 shows.
        for (int code : new int[] {8, 5, 2, 0}) {
            session.authenticate(code, null, main);
            assertTrue("request " + code, main.last() instanceof DialogConnexionFragment);
            assertFalse("request " + code, main.last() instanceof ConnexionForTabsFragment);
        }
        session.authenticate(4, null, main);
        assertTrue(main.last() instanceof ConnexionForTabsFragment);

        // The count taken before code 6 shows that it adds no fragment.
        int shown = main.shown.size();
        session.authenticate(6, null, main); // renting on the TV needs a user: reported, no dialog
        assertEquals(shown, main.shown.size());
    }

    @Test
    public void requestsOfALoggedInUserGoStraightToTheirPage() throws Exception {
        signIn(EMAIL, "jean-secret", false);

        session.authenticate(8, null, main);
        assertTrue(main.last() instanceof MyVideoRentsNewTVFragment);
        session.authenticate(0, null, main);
        assertTrue(main.last() instanceof FavorisFragment);
        session.authenticate(4, null, main);
        assertTrue(main.last() instanceof MyAccountForTabsFragment);
        session.authenticate(5, null, main);
        assertEquals(1, main.bookmarkToggles);
        session.authenticate(6, null, main); // at home: straight to the rent
        assertEquals(1, main.rentsStarted);
        session.authenticate(2, null, main); // an eligible user's context is refreshed first
        // The second rent comes only after the asynchronous refresh, hence the wait.
        waitFor(() -> main.rentsStarted == 2);
    }

    @Test
    public void rentOnTvSendsThePlayRequestToTheBoxFound() throws Exception {
        SetTopBox box = new SetTopBox();
        // Discovery is sent to this address and port; here that is the port SetTopBox.start
        // returned.
        RemoteControlTask.ssdpAddress = "127.0.0.1";
        RemoteControlTask.ssdpPort = box.start();
        try {
            // order is expected to find the box, send it the play request for VOD123 and end on a
            // message dialog.
            session.order("VOD123");
            waitFor(() -> main.last() instanceof DialogMessageFragment);
            assertEquals("VOD123", box.getPlaying());
        } finally {
            box.stop();
        }
    }

    @Test
    public void rentOnTvWithNoBoxShowsItsErrorAndReportsIt() throws Exception {
        // A bound socket that never answers, on a free port picked by the system, so the discovery
        // gets no reply.
        DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        RemoteControlTask.ssdpAddress = "127.0.0.1";
        RemoteControlTask.ssdpPort = silent.getLocalPort();
        try {
            session.order("VOD123");
            waitFor(() -> main.last() instanceof DialogMessageFragment);
            // The failure is also expected in the server's error log, with the text of
            // error_no_livebox.
            waitFor(() -> !server.getErrorLogs().isEmpty());
            assertTrue(server.getErrorLogs().toString().contains(context.getString(R.string.error_no_livebox)));
        } finally {
            silent.close();
        }
    }
}
