package com.orange.vode.fr.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.orange.vode.fr.AppHost;
import com.orange.vode.fr.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;


/**
 * The user's own jobs run from the start, as a user runs them: sign-in from the account tab,
 * favourites, my videos. At the start the app signs in silently with the account of the home line
 * (the sign-in stand-in's jean.dupont), as the account tab then shows.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AccountJobsTest {

    private final AppHost app = new AppHost();

    @Before
    public void start() throws Exception {
        app.start(null);
    }

    @After
    public void stop() throws Exception {
        app.stop();
    }

    private String text(int id) {
        return app.top().getString(id);
    }

    @Test
    public void signInFromTheAccountTabRefusesAWrongPasswordThenShowsTheAccountAndLogsOut() throws Exception {
        app.step("click:home");
        app.step("click:Mon compte");
        assertTrue(app.shows(text(R.string.logout)));
        app.step("click:" + text(R.string.logout));
        assertTrue(app.shows(text(R.string.session_keep_connected)));

        app.step("type:session_login=33612345678");
        app.step("type:session_password=wrong");
        app.step("click:" + text(R.string.validate));
        assertTrue(app.shows(text(R.string.error_bad_credentials)));
        app.step("click:OK");

        app.step("type:session_password=marie-secret");
        app.step("click:" + text(R.string.validate));
        assertTrue(app.shows(text(R.string.logout)));
        assertTrue(app.texts().toString(), app.texts().toString().contains(text(R.string.account_type_mobile) + " 33612345678."));

        app.step("click:" + text(R.string.logout));
        assertTrue(app.shows(text(R.string.session_keep_connected)));
        assertFalse(app.texts().contains(text(R.string.logout)));
    }

    @Test
    public void aVideoAddedToTheFavouritesFromItsSheetIsListedThenDeletedInTrashMode() throws Exception {
        app.step("click:Nuit Blanche");
        assertTrue(app.shows("Fiche vidéo"));
        app.step("click:menu_favorite");
        // goes on with the account the app is silently signed in with
        app.step("click:" + text(R.string.validate));
        for (int i = 0; i < 100 && !app.userApi("GET", "bookmarks", null).contains("\"V2\""); i++) {
            app.follow(100);
        }

        app.step("back");
        app.step("click:home");
        app.step("click:Mes favoris");
        assertTrue(app.shows(text(R.string.screens_edit_favorites)));
        assertTrue(app.shows("Une nuit de poursuite dans Paris."));

        app.step("click:favoris_delete");
        assertTrue(app.shows(text(R.string.menu_delete)));
        app.step("click:video_checked");
        app.step("click:" + text(R.string.menu_delete));
        assertTrue(app.shows(text(R.string.screens_no_favorites)));
    }

    @Test
    public void myVideosListsTheRentalsAndATapStartsThePlayFlow() throws Exception {
        // a rental paid earlier: the billing stand-in takes this test's own paid order
        app.vod.setPaid(true);
        assertTrue(app.userApi("POST", "orders", "commercializationId=OF-V1-SD").contains("\"result\":true"));
        app.vod.setPaid(false);

        app.step("click:home");
        app.step("click:Mes vidéos");
        app.step("click:" + text(R.string.validate));
        assertTrue(app.shows("Le Grand Voyage"));
        assertFalse(app.texts().contains("Nuit Blanche"));

        // the home line has a set-top box: the rented video is played on the TV
        app.step("click:Le Grand Voyage");
        assertTrue(app.shows(text(R.string.TVConfirmLocation_visu)));
    }
}
