/*
 * Runs OLAuthenticationManager's sign-in jobs end to end against a local SignInServer. Each test
 * builds a parameters object, atStandIn adds the server's address as the URI parameter, and
 * initialize starts the job. The StateRecorder attached in setUp collects the reported states, and
 * await waits on them. Results are then read from the current identity and from the identities the
 * manager stores for the context. The manager comes from getInstance, so setUp and tearDown attach
 * and detach the recorder and shut the manager down around each test. Several tests also call
 * shutdown midway, to end a session or free the identity store.
 */
package com.orange.authentication.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import signin.SignInServer;

/**
 * The library's sign-in jobs against the sign-in stand-in, reached through the "URI" parameter.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Service name sent with every login and also put into the userinfo URL built in
     * watchdogFollowsTheSession.
     */
    private static final String SERVICE = "VOD-EW";
    /**
     * Login of the account the server answers as user i1001 with password jean-secret; the phone
     * number below logs in as m2002 with marie-secret.
     */
    private static final String EMAIL = "jean.dupont@example.test";
    /**
     * International form with no plus or spaces; loginParametersCheckTheirValues shows that a
     * short number with spaces is refused.
     */
    private static final String MSISDN = "33612345678";

    private final OLAuthenticationManager mManager = OLAuthenticationManager.getInstance();
    /**
     * Keeps every state reported during the test, so states already seen still count: a second
     * READY in the same test needs await(READY, 2).
     */
    private final StateRecorder mRecorder = new StateRecorder();
    private SignInServer mServer;
    /**
     * Base URL returned by mServer.start; atStandIn sets it on each parameters object, and
     * watchdogFollowsTheSession appends request paths to it for raw requests.
     */
    private String mUrl;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mServer = new SignInServer();
        // The server's address is only known once start returns, so the URL must be read here
        // before any login is built.
        mUrl = mServer.start();
        mManager.addListener(mRecorder);
    }

    @After
    public void tearDown() {
        // Shuts the shared manager down so the next test starts from UNINITIALIZED, then detaches
        // this test's recorder; the server stops last.
        mManager.shutdown();
        mManager.removeListener(mRecorder);
        mServer.stop();
    }

    /**
     * Sets PARAMETER_URI on the given parameters and returns that same object, so a constructor
     * call can be wrapped inline; the generic type lets the caller keep the concrete parameters
     * class.
     */
    private <T extends OLAuthenticationParameters> T atStandIn(T parameters) {
        parameters.put(Constants.PARAMETER_URI, mUrl);
        return parameters;
    }

    /**
     * await returns the exception reported with READY, which must be null for a clean login; the
     * current identity is then cast to the cookie identity type.
     */
    private OLUssoCookieIdentity loginWithEmail() throws Exception {
        mManager.initialize(mContext, atStandIn(new OLUssoCookieWithEmailPasswordParameters(EMAIL, "jean-secret", true, SERVICE)));
        assertNull(mRecorder.await(OLAuthenticationState.READY));
        return (OLUssoCookieIdentity) mManager.getCurrentIdentity();
    }

    /**
     * Every stored identity of the cookie identity class, for checks that nothing or something was
     * saved.
     */
    private List<OLUssoCookieIdentity> stored() {
        return mManager.getAllIdentities(mContext, OLUssoCookieIdentity.class);
    }

    /**
     * Makes the shadowed ConnectivityManager report a connected active network of the given type
     * (TYPE_WIFI or TYPE_MOBILE), which the implicit logins check.
     */
    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    @Test
    public void emailAndPasswordLogin() throws Exception {
        OLUssoCookieIdentity identity = loginWithEmail();

        assertEquals("i1001", identity.getUserId());
        assertEquals(EMAIL, identity.getEmail());
        assertEquals("Jean Dupont", identity.getDisplayName());
        assertEquals(OLIdentityOrigin.LOGIN_PASSWORD, identity.getOrigin());
        assertEquals(OLUssoIdentityType.INTERNET, identity.getUserIdentityType());
        assertEquals("0", identity.getExtraWassupValue("sau"));
        assertNotNull(identity.getWassupCookie());
        assertTrue(identity.isValid());
        // Reading the identity back from the store by email shows the login was saved with the
        // same cookie and marked as last used.
        OLUssoCookieIdentity saved = mManager.getIdentityByEmail(mContext, EMAIL);
        assertEquals(identity.getWassupCookie(), saved.getWassupCookie());
        assertTrue(saved.isLastUsed());
    }

    @Test
    public void wrongPasswordFails() throws Exception {
        // The server answers the wrong password with 401, which reaches the listener with FAILURE
        // as an OLUssoCookieHttpException; no current identity and no stored one may be left.
        mManager.initialize(mContext, atStandIn(new OLUssoCookieWithEmailPasswordParameters(EMAIL, "wrong", false, SERVICE)));

        OLStateChangedException e = mRecorder.await(OLAuthenticationState.FAILURE);
        assertEquals(401, ((OLUssoCookieHttpException) e).getStatusCode());
        assertNull(mManager.getCurrentIdentity());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void phoneNumberAndPasswordLogin() throws Exception {
        mManager.initialize(mContext, atStandIn(new OLUssoCookieWithMsisdnPasswordParameters(MSISDN, "marie-secret", false, SERVICE)));
        assertNull(mRecorder.await(OLAuthenticationState.READY));

        OLUssoCookieIdentity identity = (OLUssoCookieIdentity) mManager.getCurrentIdentity();
        assertTrue(identity.isMobile());
        assertEquals(MSISDN, identity.getUserGivenLogin());
        // The stored identity is looked up by number as a long: "33612345678" parses to
        // 33612345678L.
        assertEquals("m2002", mManager.getIdentityByMsisdn(mContext, Long.parseLong(MSISDN)).getUserId());
    }

    @Test
    public void loginParametersCheckTheirValues() {
        // Each row breaks one rule: a short number with spaces, an empty password, an empty
        // service. fail throws an AssertionError, which the catch for IllegalArgumentException
        // does not take, so an accepted row fails the test with that row in its message.
        for (String[] bad : new String[][] { { "06 12 34", "pwd", SERVICE }, { MSISDN, "", SERVICE }, { MSISDN, "pwd", "" } }) {
            try {
                new OLUssoCookieWithMsisdnPasswordParameters(bad[0], bad[1], false, bad[2]);
                fail("accepted " + bad[0] + "/" + bad[1] + "/" + bad[2]);
            } catch (IllegalArgumentException expected) {
                // refused
            }
        }
    }

    @Test
    public void reloginWithStoredIdentitySendsItsCookie() throws Exception {
        // Marie's account has no line the stand-in recognises: only her cookie identifies her.
        mManager.initialize(mContext, atStandIn(new OLUssoCookieWithMsisdnPasswordParameters(MSISDN, "marie-secret", true, SERVICE)));
        // First READY; shutdown then ends the session so the saved identity can be read back as
        // the last used one.
        mRecorder.await(OLAuthenticationState.READY);
        mManager.shutdown();
        OLUssoCookieIdentity stored = (OLUssoCookieIdentity) mManager.getLastUsedIdentity(mContext);
        String oldCookie = stored.getWassupCookie();

        mManager.initialize(mContext, atStandIn(new OLUssoCookieWithIdentityParameters(stored, SERVICE)));
        // Second READY of the test, so await counts to 2. The relogin must yield m2002 with a new
        // cookie, and that new cookie must also replace the stored one.
        assertNull(mRecorder.await(OLAuthenticationState.READY, 2));

        OLUssoCookieIdentity renewed = (OLUssoCookieIdentity) mManager.getCurrentIdentity();
        assertEquals("m2002", renewed.getUserId());
        assertNotEquals(oldCookie, renewed.getWassupCookie());
        assertEquals(renewed.getWassupCookie(), ((OLUssoCookieIdentity) mManager.getLastUsedIdentity(mContext)).getWassupCookie());
    }

    @Test
    public void reloginRefusesAnotherUser() throws Exception {
        mManager.initialize(mContext, atStandIn(new OLUssoCookieWithMsisdnPasswordParameters(MSISDN, "marie-secret", false, SERVICE)));
        mRecorder.await(OLAuthenticationState.READY);
        mManager.shutdown();
        OLUssoCookieIdentity stored = (OLUssoCookieIdentity) mManager.getLastUsedIdentity(mContext);
        // an unknown cookie: the stand-in falls back on the line the request comes from, Jean's box
        stored.setCookieValueOnly("0000");

        mManager.initialize(mContext, atStandIn(new OLUssoCookieWithIdentityParameters(stored, SERVICE)));

        // The relogin must fail with an HTTP exception, and the last used identity must still be
        // m2002's. The conditional turns a missing identity into a failed assertion rather than a
        // NullPointerException.
        assertTrue(mRecorder.await(OLAuthenticationState.FAILURE) instanceof OLUssoCookieHttpException);
        assertEquals("m2002", mManager.getLastUsedIdentity(mContext) == null ? null
                : ((OLUssoCookieIdentity) mManager.getLastUsedIdentity(mContext)).getUserId());
    }

    @Test
    public void collectiveImplicitLoginOverWifi() throws Exception {
        // On Wi-Fi the server resolves the collective implicit login to i1001, the same user as
        // the email login.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        mManager.initialize(mContext, atStandIn(new OLUssoCookieCollectiveImplicitParameters(SERVICE, true)));

        assertNull(mRecorder.await(OLAuthenticationState.READY));
        OLUssoCookieIdentity identity = (OLUssoCookieIdentity) mManager.getCurrentIdentity();
        assertEquals("i1001", identity.getUserId());
        assertEquals(OLIdentityOrigin.COLLECTIVE_IMPLICIT, identity.getOrigin());
    }

    @Test
    public void mobileImplicitLoginOnMobileData() throws Exception {
        // The mobile implicit login runs on TYPE_MOBILE; implicitLoginNeedsTheRightNetwork shows
        // the collective one refused there.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        mManager.initialize(mContext, atStandIn(new OLUssoCookieMobileImplicitParameters(SERVICE, false)));

        assertNull(mRecorder.await(OLAuthenticationState.READY));
        assertEquals(OLIdentityOrigin.MOBILE_IMPLICIT, ((OLUssoCookieIdentity) mManager.getCurrentIdentity()).getOrigin());
    }

    @Test
    public void implicitLoginNeedsTheRightNetwork() throws Exception {
        // The collective implicit login on mobile data is refused with OLBadNetworkException.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        mManager.initialize(mContext, atStandIn(new OLUssoCookieCollectiveImplicitParameters(SERVICE, true)));
        assertTrue(mRecorder.await(OLAuthenticationState.FAILURE) instanceof OLBadNetworkException);

        // With no active network at all, the same parameters fail with OLNoNetworkException
        // instead; this is the test's second FAILURE, hence the count of 2.
        shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        mManager.initialize(mContext, atStandIn(new OLUssoCookieCollectiveImplicitParameters(SERVICE, true)));
        assertTrue(mRecorder.await(OLAuthenticationState.FAILURE, 2) instanceof OLNoNetworkException);
    }

    @Test
    public void otpLogin() throws Exception {
        mManager.initialize(mContext, atStandIn(new OLUssoCookieWithOtpParameters(MSISDN, "vod-ew-otp-key", SERVICE)));
        // The OTP job first stops at WAIT_FOR_OTP, after the server has recorded the code it sent
        // for the number, which getSentCode reads.
        assertNull(mRecorder.await(OLAuthenticationState.WAIT_FOR_OTP));
        String code = mServer.getSentCode(MSISDN);

        // Picks a code sure to differ from the sent one: 111111 if the sent code is 000000,
        // otherwise 000000. setOtp accepts it, but the state comes back to WAIT_FOR_OTP a second
        // time, with OLUssoCookieOtpInvalidCodeException.
        assertTrue(mManager.setOtp(code.equals("000000") ? "111111" : "000000"));
        assertTrue(mRecorder.await(OLAuthenticationState.WAIT_FOR_OTP, 2) instanceof OLUssoCookieOtpInvalidCodeException);

        assertTrue(mManager.setOtp(code));
        assertNull(mRecorder.await(OLAuthenticationState.READY));
        OLUssoCookieIdentity identity = (OLUssoCookieIdentity) mManager.getCurrentIdentity();
        assertEquals(OLIdentityOrigin.OTP, identity.getOrigin());
        assertEquals("m2002", identity.getUserId());
        // The OTP login is stored too, under m2002, with the same cookie as the live identity.
        assertEquals(identity.getWassupCookie(), mManager.getIdentityByUserId(mContext, "m2002").getWassupCookie());
    }

    @Test
    public void otpErrorsReachTheListener() throws Exception {
        // Three failures in a row, counted 1, 2 and 3 by await: a number the server blacklists, a
        // number it rejects as invalid, and the right number with a wrong key, whose exception
        // message is ERR_BAD_SIGNATURE.
        mManager.initialize(mContext, atStandIn(new OLUssoCookieWithOtpParameters("33699999999", "vod-ew-otp-key", SERVICE)));
        assertTrue(mRecorder.await(OLAuthenticationState.FAILURE) instanceof OLUssoCookieOtpBlackListedMsisdnException);

        mManager.initialize(mContext, atStandIn(new OLUssoCookieWithOtpParameters("33700000000", "vod-ew-otp-key", SERVICE)));
        assertTrue(mRecorder.await(OLAuthenticationState.FAILURE, 2) instanceof OLUssoCookieOtpInvalidMsisdnException);

        mManager.initialize(mContext, atStandIn(new OLUssoCookieWithOtpParameters(MSISDN, "not-the-key", SERVICE)));
        assertEquals("ERR_BAD_SIGNATURE", mRecorder.await(OLAuthenticationState.FAILURE, 3).getMessage());
    }

    @Test
    public void identityStoreListsFindsAndDeletes() throws Exception {
        OLUssoCookieIdentity jean = loginWithEmail();
        mManager.initialize(mContext, atStandIn(new OLUssoCookieWithMsisdnPasswordParameters(MSISDN, "marie-secret", false, SERVICE)));
        // The phone login is the second READY of the test.
        mRecorder.await(OLAuthenticationState.READY, 2);

        List<OLUssoCookieIdentity> all = stored();
        // Identities are listed newest login first: m2002 is first and last used, i1001 second.
        // Only i1001 is INTERNET, and looking it up by email with type MOBILE gives null.
        assertEquals(2, all.size());
        assertEquals("m2002", all.get(0).getUserId());
        assertTrue(all.get(0).isLastUsed());
        assertFalse(all.get(1).isLastUsed());
        assertEquals(1, mManager.getAllIdentitiesByType(mContext, OLUssoIdentityType.INTERNET).size());
        assertEquals("i1001", mManager.getIdentityByEmail(mContext, EMAIL).getUserId());
        assertNull(mManager.getIdentityByEmail(mContext, EMAIL, OLUssoIdentityType.MOBILE));

        // Deleting is refused while a session is open and succeeds after shutdown;
        // deleteAllIdentities then empties the store.
        assertFalse("store is locked while a manager runs", mManager.deleteIdentity(mContext, jean));
        mManager.shutdown();
        assertTrue(mManager.deleteIdentity(mContext, jean));
        assertNull(mManager.getIdentityByUserId(mContext, "i1001"));
        assertEquals(1, stored().size());
        assertTrue(mManager.deleteAllIdentities(mContext));
        assertTrue(stored().isEmpty());
    }

    @Test
    public void logoutDropsTheSessionButKeepsTheIdentity() throws Exception {
        loginWithEmail();

        mManager.shutdown();

        // Logging out returns the state to UNINITIALIZED, clears the current identity and leaves
        // no cookie named wassup in the HTTP client's store, yet the saved identity stays.
        assertEquals(OLAuthenticationState.UNINITIALIZED, mManager.getState());
        assertNull(mManager.getCurrentIdentity());
        for (Cookie cookie : mManager.getAbstractHttpClient().getCookieStore().getCookies()) {
            assertNotEquals("wassup", cookie.getName());
        }
        assertEquals(1, stored().size());
    }

    @Test
    public void watchdogFollowsTheSession() throws Exception {
        String oldCookie = loginWithEmail().getWassupCookie();
        AbstractHttpClient client = mManager.getAbstractHttpClient();
        // the client's connections come from the factory set as "http.connection-manager.factory-object"
        assertTrue(client.getConnectionManager() instanceof SecureConnectionManager);

        // any answer that renews the wassup cookie updates the stored identity
        EntityUtils.toString(client.execute(new HttpGet(mUrl + "WT/userinfo/?serv=" + SERVICE + "&info=uid")).getEntity());
        // The request went straight through the manager's HTTP client; the server renewed the
        // cookie on it, and the stored and the current identity must both now hold the new value.
        String renewed = mManager.getIdentityByEmail(mContext, EMAIL).getWassupCookie();
        assertNotEquals(oldCookie, renewed);
        assertEquals(renewed, ((OLUssoCookieIdentity) mManager.getCurrentIdentity()).getWassupCookie());

        // a 401 ends the session
        try {
            // A wrong password here gets 401. execute throws, and the manager reports FAILURE with
            // an exception whose cause is the OLUssoCookieHttpException, unlike
            // wrongPasswordFails, where await returns it directly.
            client.execute(new HttpGet(mUrl + "WT/userinfo/?serv=" + SERVICE + "&wt-email=" + EMAIL + "&wt-pwd=wrong"));
            fail("401 went through");
        } catch (Exception expected) {
            // the watchdog threw it
        }
        OLStateChangedException e = mRecorder.await(OLAuthenticationState.FAILURE);
        assertEquals(401, ((OLUssoCookieHttpException) e.getCause()).getStatusCode());
    }
}
