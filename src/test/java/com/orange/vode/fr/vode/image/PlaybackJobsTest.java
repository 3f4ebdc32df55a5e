/*
 * Robolectric tests that run the playback, purchase and reporting tasks against the VodServer,
 * using the server, context, waitFor and with that the class inherits from BackEndTest.
 * Synchronous fetch methods return null on success or an error text, and their other results are
 * read from private fields by reflection. Asynchronous tasks report to a Heard recorder, and await
 * polls until it has been answered. Several tests chain tasks: a saved play position comes back in
 * the next stream request, a looked-up model feeds a terminal registration, and an order's outcome
 * decides whether a rental appears and plays.
 */
package com.orange.vode.fr.vode.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.orange.vode.fr.vode.async.BackEndTest;
import com.orange.vode.fr.vode.model.GiftRecord;
import com.orange.vode.fr.vode.model.VodItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * Play, rent and report jobs of the image package's tasks, against the stand-in back end.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest extends BackEndTest {

    /**
     * Builds a VodItem from one entry of the articles object in the file named by
     * VodServer.DEFAULT_CATALOGUE, read as UTF-8; a missing id makes getJSONObject throw.
     */
    private static VodItem article(String id) throws Exception {
        return VodItem.parseVod(new JSONObject(new String(java.nio.file.Files.readAllBytes(
                new java.io.File(vodserver.VodServer.DEFAULT_CATALOGUE).toPath()), "UTF-8"))
                .getJSONObject("articles").getJSONObject(id), null, null, null, 0, null);
    }

    /**
     * The fetch methods hand back only an error text or null, so their other results are checked
     * through the task's private String fields; a wrong name throws NoSuchFieldException.
     */
    private static String field(Object task, String name) throws Exception {
        Field field = task.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (String) field.get(task);
    }

    /** Records what the purchase, payment and model listeners hear. */
    static class Heard implements PurchaseListener, PaymentListener, ModelLookupCallback, ReloadListener {
        /**
         * Set by every callback after it stores its error or values; await polls this flag.
         */
        boolean answered;
        String error;
        /**
         * Callback values in parameter order: prepaid, postpaid, balance and situation for payment
         * info, or just the model for a lookup.
         */
        String[] values;
        List rents;

        public void onRegisterTerminalFailed(String error) { this.error = error; answered = true; }
        public void onRegisterTerminalSuccess() { answered = true; }
        public void onGetPaymentInfo(String errMsg, String prepaid, String postpaid, String balance, String situation) {
            error = errMsg;
            values = new String[]{prepaid, postpaid, balance, situation};
            answered = true;
        }
        public void onOrder(String errMsg, boolean retry) { error = errMsg; answered = true; }
        public void onModelFailed(String message) { error = message; answered = true; }
        public void onModelSuccess(String model) { values = new String[]{model}; answered = true; }
        public void showRents(List rents) { this.rents = rents; answered = true; }
    }

    /**
     * Waits through waitFor until any callback of this recorder has fired, then hands back the
     * same recorder for assertions.
     */
    private Heard await(Heard heard) throws Exception {
        waitFor(() -> heard.answered);
        return heard;
    }

    @Test
    public void streamOfAPassOfferComesWithItsLicenceServerAndPosition() throws Exception {
        StreamUrlTask task = new StreamUrlTask(PlaybackSession.getInstance(), context, null, "OF-V4-SD");
        // Null means the request succeeded; a fresh offer starts at timecode 0.
        assertNull(task.fetchStreamUrl());
        assertTrue(field(task, "streamUrl").startsWith(server.getBaseUrl() + "/streams/OF-V4-SD/"));
        assertEquals(server.getBaseUrl() + "/licence", field(task, "licenseUrl"));
        assertNotNull(field(task, "drmToken"));
        assertEquals("0", field(task, "timecode"));
    }

    @Test
    public void playPositionIsSavedAndResumed() throws Exception {
        PlaybackSession session = PlaybackSession.getInstance();
        // Before the session has a currentPlayId, the report fails with exactly this message, so
        // the play id is set before the real report.
        assertEquals("playing_playId error", new PlayPositionTask(session, context, 1000).reportPosition());

        session.currentPlayId = "OF-V4-SD";
        new PlayPositionTask(session, context, 42000).execute();
        // The position reaches the server as the text 42000, and the next stream request for the
        // same offer returns it as its timecode.
        waitFor(() -> "42000".equals(server.getPosition("OF-V4-SD")));

        StreamUrlTask task = new StreamUrlTask(session, context, null, "OF-V4-SD");
        assertNull(task.fetchStreamUrl());
        assertEquals("42000", field(task, "timecode"));
    }

    @Test
    public void trailerUrlIsGivenForThisKindOfDevice() throws Exception {
        TrailerUrlTask task = new TrailerUrlTask(PlaybackSession.getInstance(), context, null, "TR-V1");
        assertNull(task.fetchTrailerUrl());
        assertTrue(field(task, "streamUrl").startsWith(server.getBaseUrl() + "/streams/TR-V1/"));

        // TR-NONE gets a non-null error text, meaning no trailer URL is given for it.
        assertNotNull(new TrailerUrlTask(PlaybackSession.getInstance(), context, null, "TR-NONE").fetchTrailerUrl());
    }

    @Test
    public void playerErrorIsReported() throws Exception {
        // The report's fields are checked one by one against article V2 and the error text passed
        // here.
        new ErrorReportTask(ServiceLocator.getInstance(), context, article("V2"), 3, 0, "bad format").execute();
        waitFor(() -> server.getErrorLogs().size() == 1);
        Map<String, String> report = server.getErrorLogs().get(0);
        assertEquals("ERROR_FORMAT_UNKNOWN", report.get("ERROR_PLAYER"));
        assertEquals("V2", report.get("articleId"));
        assertEquals("2424VIDEO", report.get("catalogId"));
        assertEquals("bad format", report.get("errorCode"));
    }

    @Test
    public void castDeviceIsRegisteredAfterItsModelIsLookedUp() throws Exception {
        // This device's id comes from the streaming SDK, whose licence the stand-in refuses: no id,
        // so the back end refuses the terminal.
        Heard refused = await(with(new Heard(), h -> new RegisterTerminalTask(OfferRegistry.getInstance(), context, h).execute()));
        assertNotNull(refused.error);
        assertTrue(server.getTerminals().isEmpty());

        // The model name this lookup returns is passed straight into the second registration,
        // which gives its own id dongle-1 and is accepted.
        Heard model = await(with(new Heard(), h -> new ModelLookupTask(OfferRegistry.getInstance(), context, "DONGLE", "Chromecast",
                "Chromecast", "Chromecast", "1.0", h).execute()));
        assertEquals("Chromecast", model.values[0]);
        Heard dongle = await(with(new Heard(), h -> new RegisterTerminalTask(OfferRegistry.getInstance(), context, "dongle-1", "agent",
                "DONGLE", "1.0", model.values[0], "Chromecast", "Undefined", h).execute()));
        assertNull(dongle.error);
        assertTrue(server.getTerminals().contains("dongle-1"));
    }

    @Test
    public void paymentInfoIsLoaded() throws Exception {
        Heard info = await(with(new Heard(), h -> new ChargeLoadTask(OfferRegistry.getInstance(), context, h, 3.99f).execute()));
        assertNull(info.error);
        // Prepaid comes back as 0.0 and postpaid as 3.99, the same amount the task was given.
        assertEquals("0.0", info.values[0]);
        assertEquals("3.99", info.values[1]);
    }

    @Test
    public void unpaidOrderIsRefusedAndTheRentalStaysLocked() throws Exception {
        VodItem film = article("V1");
        Heard order = await(with(new Heard(), h -> new TvodPurchaseTask(OfferRegistry.getInstance(), context, h, film, null, true).execute()));
        assertNotNull(order.error);
        // On refusal the error text is itself a JSON object whose code field is PAYMENT_REFUSED.
        assertEquals("PAYMENT_REFUSED", new JSONObject(order.error).getString("code"));

        Heard rents = await(with(new Heard(), h -> new RentsLoadTask(OfferRegistry.getInstance(), context, h).execute()));
        assertTrue(rents.rents.isEmpty());
        // With no rental loaded, no offer matches the film, and the stream request for its SD
        // offer fails with a not-purchased message.
        assertNull(OfferRegistry.getInstance().findMatchingOffer(film));
        assertEquals("offer OF-V1-SD not purchased", new StreamUrlTask(PlaybackSession.getInstance(), context, null, "OF-V1-SD").fetchStreamUrl());
    }

    @Test
    public void paidOrderBecomesARentalThatPlays() throws Exception {
        // With setPaid(true) the server accepts payment, so the same order as in the previous test
        // now succeeds.
        server.setPaid(true);
        VodItem film = article("V1");
        Heard order = await(with(new Heard(), h -> new TvodPurchaseTask(OfferRegistry.getInstance(), context, h, film, null, true).execute()));
        assertNull(order.error);

        Heard rents = await(with(new Heard(), h -> new RentsLoadTask(OfferRegistry.getInstance(), context, h).execute()));
        assertEquals(1, rents.rents.size());
        GiftRecord rental = OfferRegistry.getInstance().findMatchingOffer(film);
        assertEquals("OF-V1-SD", rental.getPlayId());
        // The rental's maximum watching date must still be ahead of now.
        assertFalse(rental.getMaxWatchingDate() < System.currentTimeMillis());
        assertNull(new StreamUrlTask(PlaybackSession.getInstance(), context, null, rental.getPlayId()).fetchStreamUrl());
    }

    @Test
    public void notificationSubscriptionsFollowTheUser() throws Exception {
        // ampBaseUrl is static, so pointing it at this server's /amp_generic path stays in effect
        // for later code in the same process.
        com.orange.vode.fr.vode.utils.VodeUrls.ampBaseUrl = server.getBaseUrl() + "/amp_generic";
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).get();
        // Each call completes in the background, so the count is awaited after each one: one after
        // editorial, two after location, none after unsubscribe.
        NotificationManager.getInstance().subscribeEditorial(activity);
        waitFor(() -> server.getSubscriptions().size() == 1);
        NotificationManager.getInstance().subscribeLocation(activity);
        waitFor(() -> server.getSubscriptions().size() == 2);
        NotificationManager.getInstance().unsubscribe(activity);
        waitFor(() -> server.getSubscriptions().isEmpty());
    }
}
