/*
 * Opens the app from outside and checks that it lands on the page the entry names. There is no
 * @Before: each test starts the host its own way, with a link, a plain start followed by a push
 * intent, or a bring-to-front launch. Only stopping is shared.
 */
package com.orange.vode.fr.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.orange.vode.fr.AppHost;
import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.activity.BringToFrontActivity;
import com.orange.vode.fr.vode.activity.BringToFrontFromNotifActivity;
import com.orange.vode.fr.vode.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Launches from outside the app (a link, a push notification, bring-to-front) open the page they name. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LaunchJobsTest {

    private final AppHost app = new AppHost();

    @After
    public void stop() throws Exception {
        app.stop();
    }

    @Test
    public void aLinkOpensTheVideoSheetItNames() throws Exception {
        // The link names the film sheet page and article V1, so the app opens straight on V1's
        // sheet.
        app.start("vode://open?pageName=FicheFilm&articleId=V1&catalogId=2424VIDEO");
        assertTrue(app.shows("Fiche vidéo"));
        assertTrue(app.texts().contains("Réalisé par : Paul Ricard"));
    }

    @Test
    public void aPushTappedWhileTheAppRunsOpensTheCategoryItNames() throws Exception {
        app.start(null);
        assertTrue(app.shows("Le Grand Voyage"));
        // the intent of the notification the push platform shows
        Intent push = new Intent().setClassName(RuntimeEnvironment.getApplication(), BringToFrontFromNotifActivity.class.getName());
        // The push's title and text ride along as extras; only deep_link names the page.
        push.putExtra("title", "Action");
        push.putExtra("payload", "Nouveaux films d'action");
        push.putExtra("deep_link", "vode://open?pageName=FicheCategorie&universeId=vod&categoryId=CAT_ACTION");
        // The intent is delivered to the app that is already running, not through a fresh start.
        app.open(push);
        assertTrue(app.shows("Aube Rouge"));
        assertTrue(app.top() instanceof MainActivity);
        // The category replaces home, so home's title is gone from the screen.
        assertFalse(app.texts().contains("Le Grand Voyage"));
    }

    @Test
    public void aPushWithAnHttpLinkAndAFlagWithoutValueOpensTheCategoryItNames() throws Exception {
        app.start(null);
        assertTrue(app.shows("Le Grand Voyage"));
        Intent push = new Intent().setClassName(RuntimeEnvironment.getApplication(), BringToFrontFromNotifActivity.class.getName());
        // Here the link has an http scheme and a parameter, fromPush, that has no '='. It should
        // still resolve to the same category.
        push.putExtra("deep_link", "http://open?fromPush&pageName=FicheCategorie&universeId=vod&categoryId=CAT_ACTION");
        app.open(push);
        assertTrue(app.shows("Aube Rouge"));
        assertFalse(app.texts().contains("Le Grand Voyage"));
    }

    @Test
    public void bringingTheAppToFrontStartsItOnMyVideos() throws Exception {
        // The bring-to-front intent is launched in place of the launcher activity.
        app.launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), BringToFrontActivity.class.getName()));
        assertTrue(app.shows(app.top().getString(R.string.mes_videos)));
        assertTrue(app.top() instanceof MainActivity);
    }
}
