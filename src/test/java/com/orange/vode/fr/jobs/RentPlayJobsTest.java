package com.orange.vode.fr.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.orange.vode.fr.AppHost;
import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.activity.HSSPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowSurfaceView;


/**
 * Renting and playing, run from the start as a user runs them, against the stand-ins. The user is
 * signed in silently from home (the sign-in stand-in knows the home line of the first account).
 * This device's terminal is refused: its id comes from the streaming SDK, whose licence is refused.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RentPlayJobsTest {

    private static final String WARNING = "La location de la vidéo a échoué.";

    private final AppHost app = new AppHost();

    @Before
    public void start() throws Exception {
        app.start(null);
    }

    @After
    public void stop() throws Exception {
        app.stop();
    }

    /** The sheet's rent or watch button, then the semi-implicit sign-in from home. */
    private void rentFromTheSheet(String title) throws Exception {
        assertTrue(app.shows(title));
        app.step("click:" + title);
        assertTrue(app.shows("Fiche vidéo"));
        app.step("click:video_rent");
        assertTrue(app.texts().toString(), app.shows("Valider"));
        app.step("click:Valider");
    }

    @Test
    public void rentShowsThePaymentDialogItsTermsWarningAndTheRefusal() throws Exception {
        app.vod.getUser().put("isTvDigitale", false); // a line without a set-top box pays on its bill

        // Aube Rouge's SD is for TV alone: no terminal of this device to register, the order goes out
        rentFromTheSheet("Aube Rouge");
        assertTrue(app.texts().toString(), app.shows("Informations de paiement"));
        assertTrue(app.texts().contains("10.99 € sur votre prochaine facture"));
        app.step("click:btn_ok");
        assertTrue(app.shows("Vous devez accepter les conditions générales de vente pour continuer."));
        app.step("click:OK");
        app.step("click:cgv_box");
        app.step("click:btn_ok");
        assertTrue(app.texts().toString(), app.shows(WARNING));
        assertTrue(app.vod.getTerminals().isEmpty());
    }

    @Test
    public void playRefusedForARentedVideoAndTheTrailerOpensThePlayerBehindTheLicence() throws Exception {
        app.vod.getUser().put("isTvDigitale", false);
        app.vod.setPaid(true); // the test's own order is paid: the video is rented
        assertTrue(app.userApi("POST", "orders", "commercializationId=OF-V2-SD").contains("ORDER-"));
        app.vod.setPaid(false);

        assertTrue(app.shows("Nuit Blanche"));
        app.step("click:Nuit Blanche");
        assertTrue(app.shows("Fiche vidéo"));
        app.step("click:video_play");
        assertTrue(app.top() instanceof HSSPlayerActivity);
        assertTrue(app.top().getIntent().getStringExtra("streamUrl").endsWith("/streams/TR-V2/trailer.ism"));
        // Once its surface is made the player starts: the SDK, off without a licence, makes no
        // player (its libraries unchecked, no agent) and the app does not catch it.
        SurfaceView surface = (SurfaceView) app.top().findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = (ShadowSurfaceView.FakeSurfaceHolder) surface.getHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertThrows(RuntimeException.class, () -> app.follow(200));
        app.step("back");
        assertFalse(app.top() instanceof HSSPlayerActivity);

        app.step("click:video_rent");
        assertTrue(app.shows("Valider"));
        app.step("click:Valider");
        assertTrue(app.texts().toString(), app.shows("Où voulez-vous regarder la vidéo ?"));
        app.step("click:Sur cet appareil");
        app.step("click:OK");
        assertTrue(app.texts().toString(), app.shows(WARNING));
        assertTrue(app.vod.getTerminals().isEmpty());
    }

    @Test
    public void rentOnTvPlaysOnTheSetTopBoxAndItsConfirmationCloses() throws Exception {
        rentFromTheSheet("Nuit Blanche");
        String confirm = "La vidéo va être louée et lancée sur votre TV. Confirmez-vous ?";
        assertTrue(app.texts().toString(), app.shows(confirm));
        assertEquals("OF-V2-SD", app.box.getPlaying());
        app.step("click:OK");
        assertFalse(app.texts().contains(confirm));
        assertTrue(app.texts().contains("Réalisé par : Ines Roy")); // the sheet stayed under the dialogs
    }
}
