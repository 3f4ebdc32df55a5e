/*
 * Drives the app through its launch chain under Robolectric, using a local VodServer as the back
 * end. Each test builds EntryActivity and follows the intent it starts to SplashActivity. It then
 * runs the main looper until the splash starts MainActivity, and checks what the main screen
 * shows. Each controller is recorded as it starts, so the teardown can close them in reverse
 * order. The sign-in library and the session are shut down afterwards, because they outlive the
 * test application.
 */
package com.orange.vode.fr.vode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.authentication.manager.OLAuthenticationManager;
import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.auth.SessionManager;
import com.orange.vode.fr.vode.fragments.ALaUneFragment;
import com.orange.vode.fr.vode.fragments.AboutContentFragment;
import com.orange.vode.fr.vode.fragments.AboutFragment;
import com.orange.vode.fr.vode.fragments.DialogMessageFragment;
import com.orange.vode.fr.vode.fragments.VideoSheetFragment;
import com.orange.vode.fr.vode.utils.VodeUrls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import vodserver.VodServer;

/**
 * The app's jobs through its start chain (EntryActivity, SplashActivity, MainActivity) against the
 * stand-in back end.
 */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    /**
     * Started on port 0 so the system picks a free port; getBaseUrl then gives the address to use.
     */
    private VodServer server;
    /**
     * Every controller built through started(), in launch order; stopBackEnd walks it backwards,
     * so MainActivity is torn down before the splash and entry screens.
     */
    private final List<ActivityController<?>> launched = new ArrayList<>();

    @Before
    public void startBackEnd() throws Exception {
        server = new VodServer().start(0);
        // Must be set before any activity is built, since the screens' requests read this static
        // URL.
        VodeUrls.vodBaseUrl = server.getBaseUrl();
    }

    @After
    public void stopBackEnd() {
        // The screens are closed, as when the app is left (they stop looking for dongles); the splash
        // started the session and the sign-in library on this test's application: stop them with the test.
        for (int i = launched.size() - 1; i >= 0; i--) {
            // Pause, stop and destroy run in the order Android follows when a screen is left.
            launched.get(i).pause().stop().destroy();
        }
        // Removing the singleton session's listener before shutdown keeps the library from calling
        // it back from a later test.
        OLAuthenticationManager.getInstance().removeListener(SessionManager.getInstance());
        OLAuthenticationManager.getInstance().shutdown();
        server.stop();
    }

    /** Runs the main looper, where the tasks deliver their results, until done answers true. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // The deadline is 15 seconds of wall-clock time; when no answer comes, the loop fails
        // through the assertion instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            // idleFor advances the paused main looper's clock by 50 ms and runs what falls due, so
            // delayed messages also get their turn. The short sleep gives background threads time
            // to reach the server.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** Launches the app as the launcher (or a link) does and follows it to the main screen. */
    private MainActivity launch(Intent entry) throws Exception {
        EntryActivity entryActivity = started(Robolectric.buildActivity(EntryActivity.class, entry)).get();
        // The entry screen only forwards. Its next started intent must target SplashActivity, and
        // it is reused as is, so whatever the entry screen put in it reaches the splash.
        Intent toSplash = shadowOf(entryActivity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());
        final SplashActivity splash = started(Robolectric.buildActivity(SplashActivity.class, toSplash)).get();
        // A one-element array, because a lambda can capture only effectively final locals; the
        // wait condition stores the intent as a side effect.
        final Intent[] toMain = new Intent[1];
        // The splash starts the main screen asynchronously, so the test polls for the intent
        // instead of reading it at once.
        waitFor(() -> (toMain[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), toMain[0].getComponent().getClassName());
        MainActivity main = started(Robolectric.buildActivity(MainActivity.class, toMain[0])).get();
        // Runs what MainActivity posted during setup, such as its first fragment transactions,
        // before the test looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private <T extends ActivityController<?>> T started(T controller) {
        // Recorded before setup, so the controller is torn down even if setup throws.
        launched.add(controller);
        // setup takes the activity through create, start, resume and visible.
        controller.setup();
        return controller;
    }

    private static Fragment shown(MainActivity main) {
        // The fragment currently in the main container, which the tab tests check by type.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void theAppStartsOnTheHomeTabFilledFromTheCatalogue() throws Exception {
        final MainActivity main = launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(shown(main) instanceof ALaUneFragment);
        final ListView sections = (ListView) shown(main).getView().findViewById(R.id.alaune_sections);
        // The sections come from a catalogue request, so the test waits for the first row. The
        // expected label "Films" must match what the local server returns.
        waitFor(() -> sections.getAdapter().getCount() > 0);
        TextView title = (TextView) sections.getAdapter().getView(0, null, sections).findViewById(R.id.button_section_home);
        assertEquals("Films", title.getText().toString());
    }

    @Test
    public void aDeepLinkOpensTheVideosSheet() throws Exception {
        final MainActivity main = launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("vode://open?pageName=FicheFilm&articleId=V1&catalogId=2424VIDEO")));
        // The sheet appears asynchronously, so the test polls for its tag.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("VideoSheetFragment") != null);
        VideoSheetFragment sheet = (VideoSheetFragment) main.getSupportFragmentManager().findFragmentByTag("VideoSheetFragment");
        assertEquals("V1", main.getCurrentArticle().getId());
        assertNotNull(sheet.getView());
    }

    @Test
    public void theDrawerSwitchesTabs() throws Exception {
        MainActivity main = launch(new Intent(Intent.ACTION_MAIN));
        ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
        // Position and id 4 are expected to show AboutFragment. Position 0 brings back
        // ALaUneFragment and sets the current tab back to 0.
        drawer.performItemClick(null, 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof AboutFragment);
        drawer.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof ALaUneFragment);
        assertEquals(0, main.getCurrentTab());
    }

    @Test
    public void theAboutTabShowsItsPage() throws Exception {
        MainActivity main = launch(new Intent(Intent.ACTION_MAIN));
        // Reaches the same tab without the drawer; the inner page is looked up in its own
        // container id.
        main.showTab(4);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.about_content_fragment_container);
        assertTrue(page instanceof AboutContentFragment);
        TextView version = (TextView) page.getView().findViewById(R.id.about_version);
        assertTrue(version.getText().toString().startsWith("Version"));
    }

    @Test
    public void backOnTheHomeScreenAsksBeforeLeaving() throws Exception {
        MainActivity main = launch(new Intent(Intent.ACTION_MAIN));
        // On the home tab, back is expected to show a confirmation dialog tagged "dialog" rather
        // than finish the activity.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        DialogMessageFragment ask = (DialogMessageFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        TextView message = (TextView) ask.getView().findViewById(R.id.dialog_message);
        assertEquals(main.getString(R.string.exit_popup), message.getText().toString());
        assertTrue(!main.isFinishing());

        // Only pressing OK in that dialog finishes the activity.
        ask.getView().findViewById(R.id.btn_ok).performClick();
        assertTrue(main.isFinishing());
    }
}
