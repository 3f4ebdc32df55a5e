/*
 * Runs browsing end to end through AppHost. Each test gets a fresh app, started with no link
 * before it and stopped after it. A test drives the app with step strings (click, type, enter,
 * back) and checks the texts on screen. One test also reaches into MainActivity to reopen a sheet
 * the way the app does.
 */
package com.orange.vode.fr.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.orange.vode.fr.AppHost;
import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.activity.MainActivity;
import com.orange.vode.fr.vode.fragments.VideoSheetFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.List;

/** Browsing jobs run from the start, as a user runs them, against the stand-in back end. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BrowseJobsTest {

    private final AppHost app = new AppHost();

    @Before
    public void start() throws Exception {
        // A null link launches the launcher activity with no data, which lands on home.
        app.start(null);
    }

    @After
    public void stop() throws Exception {
        app.stop();
    }

    @Test
    public void homeShowsTheHeroZoneAndSectionsAndATapOpensTheItem() throws Exception {
        assertTrue(app.shows("Le Grand Voyage"));
        // The section's count is its own text, so it is matched with its leading space, " (3)".
        assertTrue(app.texts().containsAll(List.of("Deux amis traversent le desert.", "Films", " (3)", "Aube Rouge")));
        app.step("click:Nuit Blanche");
        assertTrue(app.shows("Fiche vidéo"));
        assertTrue(app.texts().contains("Réalisé par : Ines Roy"));
    }

    @Test
    public void categoryListIsSortedByTheChosenOrderAndOpensAVideo() throws Exception {
        assertTrue(app.shows("Tout afficher"));
        // "Tout afficher" opens the full category list, where the sort control lives.
        app.step("click:Tout afficher");
        app.step("click:browse_sort");
        app.step("click:Titre de A à Z");
        List<String> texts = app.texts();
        // After sorting A to Z, the titles' positions in the list of texts must run Aube Rouge, Le
        // Grand Voyage, Nuit Blanche.
        assertTrue(texts.toString(), texts.indexOf("Aube Rouge") < texts.indexOf("Le Grand Voyage"));
        assertTrue(texts.indexOf("Le Grand Voyage") < texts.indexOf("Nuit Blanche"));
        app.step("click:Aube Rouge");
        assertTrue(app.shows("Réalisé par : Marc Blanc"));
    }

    @Test
    public void videoSheetShowsDetailsAndThePriceOfTheChosenQuality() throws Exception {
        assertTrue(app.shows("Le Grand Voyage"));
        app.step("click:Le Grand Voyage");
        assertTrue(app.shows("Fiche vidéo"));
        // The first quality shown is 1.5 Go at 3.99 €. Switching quality below moves both the size
        // and the price, to 3.8 Go and 4.99 €.
        assertTrue(app.texts().containsAll(List.of("2012 | Aventure | France", "1.5 Go | 90 min", "Louer 3.99 €")));
        assertTrue(app.top().findViewById(R.id.video_play).isShown());
        app.step("click:video_quality");
        assertTrue(app.texts().containsAll(List.of("3.8 Go | 90 min", "Louer 4.99 €")));
    }

    @Test
    public void videoSheetOfAVideoWithoutKindShowsTheOtherDetails() throws Exception {
        assertTrue(app.shows("Le Grand Voyage"));
        app.step("click:Le Grand Voyage");
        assertTrue(app.shows("Fiche vidéo"));
        // The activity is kept before going back, so the sheet can be reopened on it once the
        // first sheet is closed.
        MainActivity main = (MainActivity) app.top();
        app.step("back");
        // the sheet opened again, as the app opens it, on the same video without kind
        main.getCurrentVideo().setSubtitle(null);
        // Reopens the sheet for V1 in fragment_container, with the subtitle now null. The details
        // line should then lose its kind, going from "2012 | Aventure | France" to "2012 |
        // France".
        main.getDialogHelper().addFragment(R.id.fragment_container, VideoSheetFragment.newInstance("V1", main), true, "VideoSheetFragment");
        assertTrue(app.shows("2012 | France"));
        assertTrue(app.texts().containsAll(List.of("Fiche vidéo", "Réalisé par : Paul Ricard")));
    }

    @Test
    public void seasonSheetListsItsEpisodesAndOpensOne() throws Exception {
        app.step("click:menu_search");
        app.step("type:searchEditText=voisins");
        app.step("enter:searchEditText");
        app.step("click:Les Voisins - Saison 1");
        assertTrue(app.shows("Fiche série"));
        ListView episodes = app.top().findViewById(R.id.episodes_listview);
        // The list's count includes its header views, so they are subtracted to leave the two
        // episodes.
        assertTrue(episodes.getCount() - episodes.getHeaderViewsCount() == 2);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Les Voisins - Episode 1", "L'arrivee.")));
        app.step("click:Les Voisins - Episode 1");
        assertTrue(app.shows("Fiche vidéo"));
        assertTrue(app.texts().containsAll(List.of("Les Voisins - Episode 1", "Réalisé par : Jean Lune")));
    }

    @Test
    public void searchSuggestsShowsTheThreeRowsExpandsOneAndSaysWhenNothingIsFound() throws Exception {
        app.step("click:menu_search");
        app.step("type:searchEditText=voi");
        // the words of the titles that start with it, from the completion server, are the field's
        // suggestions (under the tests' legacy graphics the window stays hidden, so its drop-down
        // shows only in the start command)
        AutoCompleteTextView field = app.top().findViewById(R.id.searchEditText);
        // Suggestions come back from the server asynchronously, so the test checks at most 100
        // times, calling follow between checks, until the adapter is set.
        for (int i = 0; i < 100 && field.getAdapter() == null; i++) {
            app.follow(100);
        }
        // For "voi" the only suggestion is the single word "Voisins".
        assertTrue(field.getAdapter().getCount() == 1 && field.getAdapter().getItem(0).equals("Voisins"));
        app.step("type:searchEditText=an");
        app.step("enter:searchEditText");
        assertTrue(app.shows("À l'achat (1)"));
        // Each result row's label carries its count, and all three rows show at once.
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("À la location (3)", "Abonnement (4)", "À l'achat (1)")));
        // Expanding one row hides the others' labels and lists its own titles.
        app.step("click:Abonnement (4)");
        assertFalse(app.texts().contains("À la location (3)"));
        assertTrue(app.texts().contains("Les Jardins"));
        app.step("back");
        app.step("click:menu_search");
        app.step("type:searchEditText=zzz");
        app.step("enter:searchEditText");
        // "zzz" matches nothing, so the empty-result message shows.
        assertTrue(app.shows("Aucun résultat"));
    }
}
