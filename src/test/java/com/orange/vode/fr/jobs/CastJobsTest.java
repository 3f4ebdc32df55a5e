package com.orange.vode.fr.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.orange.vode.fr.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The cast job run from the start, as a user runs it, against the stand-in back end and dongle. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CastJobsTest {

    private final AppHost app = new AppHost();

    @Before
    public void start() throws Exception {
        app.start(null);
    }

    @After
    public void stop() throws Exception {
        if (VideoCastManager.getInstance() != null && VideoCastManager.getInstance().h()) {
            VideoCastManager.getInstance().j();
        }
        app.stop();
    }

    @Test
    public void castButtonChooserAndConnectionThenTheTrailerStopsAtTheSdkLicence() throws Exception {
        app.step("click:home");
        app.step("click:Mon compte");
        // the app's first start signs in the user of the home line by itself; else sign in here
        if (!app.texts().contains("Se déconnecter")) {
            assertFalse(app.texts().contains("Diffuser"));
            app.step("type:session_login=33612345678");
            app.step("type:session_password=marie-secret");
            app.step("click:Valider");
        }
        // the back end gives the signed-in user cast rights
        assertTrue(app.texts().toString(), app.shows("Diffuser"));
        app.step("click:media_route_menu_item");
        assertTrue(app.shows("Salon"));
        app.step("click:Salon");
        for (int i = 0; i < 100 && app.dongle.getRunningAppId() == null; i++) {
            app.follow(100);
        }
        assertNotNull("the receiver app runs on the dongle", app.dongle.getRunningAppId());
        assertTrue(VideoCastManager.getInstance().h());

        // the trailer's load carries the SDK's device id, which only a licensed SDK gives
        app.step("click:home");
        app.step("click:Catalogue");
        app.step("click:Nuit Blanche");
        assertTrue(app.shows("Fiche vidéo"));
        try {
            app.step("click:video_play");
            fail("cast without the SDK's licence");
        } catch (IllegalStateException refused) {
            assertNull(app.dongle.getMedia());
        }

        app.step("click:media_route_menu_item");
        app.step("click:Stop casting");
        assertFalse(VideoCastManager.getInstance().h());
    }
}
