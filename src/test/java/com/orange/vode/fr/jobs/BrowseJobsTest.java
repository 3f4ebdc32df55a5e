package com.orange.vode.fr.jobs;

import static org.junit.Assert.assertTrue;

import com.orange.vode.fr.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Browsing jobs run from the start, as a user runs them, against the stand-in back end. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BrowseJobsTest {

    private final AppHost app = new AppHost();

    @Before
    public void start() throws Exception {
        app.start(null);
    }

    @After
    public void stop() throws Exception {
        app.stop();
    }

    @Test
    public void homeShowsTheHeroZoneAndSectionsAndATapOpensTheItem() throws Exception {
        assertTrue(app.shows("Le Grand Voyage"));
        assertTrue(app.texts().contains("Films"));
        app.step("click:Nuit Blanche");
        assertTrue(app.shows("Fiche vidéo"));
        assertTrue(app.texts().contains("Réalisé par : Ines Roy"));
    }

    @Test
    public void searchShowsResults() throws Exception {
        app.step("type:searchEditText=nuit");
        app.step("enter:searchEditText");
        assertTrue(app.texts().toString(), app.shows("Nuit Blanche"));
    }
}
