/*
 * Runs CatalogCache's catalogue, search and bookmark jobs, and the config and country tasks,
 * against the local VodServer prepared by BackEndTest, then checks the ids and values they return.
 * Answer implements every callback these jobs take, so one object records a list, three lists, an
 * item or an error, and sets answered. await polls the main looper until that flag is set. with()
 * only starts a job, and is used alone for calls expected to answer before returning. Tests that
 * stop the server cover the failure paths.
 */
package com.orange.vode.fr.vode.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.orange.vode.fr.vode.model.Content;
import com.orange.vode.fr.vode.model.VodItem;
import com.orange.vode.fr.vode.utils.VodeUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The catalogue and user jobs of CatalogCache and the async tasks, against the stand-in back end.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogJobsTest extends BackEndTest {

    /** What a callback received, and whether it has answered yet. */
    static class Answer implements CategoriesCallback, CategoryCallback, ItemErrorCallback, ListCallback,
            HighlightsCallback, ListProgressCallback, ListMessageCallback, ItemCallback, ListTextCallback, ListFailureCallback {
        /**
         * Set by every callback, the failure ones included, so waiting on it cannot tell success
         * from failure; tests check list, item or error afterwards.
         */
        boolean answered;
        List list;
        /**
         * Filled only by onHighlightsLoaded, in the order movies, seasons, episodes.
         */
        List[] lists;
        VodItem item;
        /**
         * Holds the text of any error, message or progress callback; a progress report therefore
         * also ends an await.
         */
        String error;

        private void answer(List items) {
            list = items;
            answered = true;
        }

        private void fail(String message) {
            error = message;
            answered = true;
        }

        public void onFailure(String error) { fail(error); }
        public void onListCategories(List categories, String parent) { answer(categories); }
        public void onCategoriesLoaded(List categories, Content parentContent) { answer(categories); }
        public void onItemReady(VodItem item) { this.item = item; answered = true; }
        public void onListLoaded(List items, boolean complete) { answer(items); }
        public void onHighlightsLoaded(List movies, List seasons, List episodes, String id) {
            lists = new List[]{movies, seasons, episodes};
            answered = true;
        }
        public void onListProgress(List currentList) { answer(currentList); }
        public void onListReady(List items) { answer(items); }
        public void onItemLoaded(VodItem item) { this.item = item; answered = true; }
        public void onListText(List items) { answer(items); }
        public void onListFailed(List items) { answer(items); }
        public void onError(String error) { fail(error); }
        public void onMessage(String message) { fail(message); }
        public void onProgress(String message, int progress) { fail(message); }
    }

    private Answer await(Answer answer) throws Exception {
        waitFor(() -> answer.answered);
        return answer;
    }

    private static List<String> ids(List items) {
        List<String> ids = new ArrayList<String>();
        for (Object item : items) {
            // Categories are identified by their key and articles by their id, so one helper
            // serves both kinds of list; any other element type fails the cast.
            ids.add(item instanceof Content ? ((Content) item).getKey() : ((VodItem) item).getId());
        }
        return ids;
    }

    @Test
    public void configPointsEveryUrlAtTheServer() {
        // Once ConfigLoadTask has run, every configured base URL is expected to be the server's.
        assertEquals(server.getBaseUrl(), VodeUrls.ssoBaseUrl);
        assertEquals(server.getBaseUrl(), VodeUrls.ssoHttpBaseUrl);
        // The completion URL is the configured base plus the query; only its prefix is checked.
        assertTrue(VodeUrls.getSearchCompletionUrl("a").startsWith(server.getBaseUrl() + "/completion/?query=a"));
    }

    @Test
    public void configFromAnUnreachableServerReportsFailure() throws Exception {
        // With the server gone, the config request fails.
        server.stop();
        final boolean[] failed = new boolean[1];
        final boolean[] done = new boolean[1];
        new ConfigLoadTask(context, new ConfigCallback() {
            public void onSuccess() { done[0] = true; }
            public void onFailure() { failed[0] = true; }
        }).execute();
        // The wait is on onSuccess while the assertion is on onFailure, so the task is expected to
        // call onFailure and then still call onSuccess.
        waitFor(() -> done[0]);
        assertTrue(failed[0]);
    }

    @Test
    public void allowedCountryIsAskedAndAssumedWithoutAnswer() throws Exception {
        final Boolean[] allowed = new Boolean[2];
        new AllowedCountryTask(context, isAllowed -> allowed[0] = isAllowed).execute();
        waitFor(() -> allowed[0] != null);
        assertTrue(allowed[0]);

        // With the server stopped, the country check is expected to answer true anyway.
        server.stop();
        new AllowedCountryTask(context, isAllowed -> allowed[1] = isAllowed).execute();
        waitFor(() -> allowed[1] != null);
        assertTrue(allowed[1]);
    }

    @Test
    public void levelOneCategoriesComeFromTheServerThenFromTheStore() throws Exception {
        Answer first = await(with(new Answer(), a -> CatalogCache.getInstance().loadLevelOneCategories("vod", a)));
        assertEquals(Collections.singletonList("CAT_FILMS"), ids(first.list));

        // The first answer was kept in the content store. A new CatalogCache with the server down
        // must answer from it, and at once, since answered is read without waiting.
        server.stop();
        forget(CatalogCache.class);
        CatalogCache.init(context);
        Answer again = with(new Answer(), a -> CatalogCache.getInstance().loadLevelOneCategories("vod", a));
        assertTrue(again.answered);
        assertEquals(Collections.singletonList("CAT_FILMS"), ids(again.list));
    }

    @Test
    public void categoryArticlesComeInEachSort() throws Exception {
        Answer subs = await(with(new Answer(), a -> CatalogCache.getInstance().loadCategoryDetails("vod", "CAT_FILMS", a)));
        assertEquals(Collections.singletonList("CAT_ACTION"), ids(subs.list));
        assertTrue(CatalogCache.getInstance().isCategoryLoaded("CAT_FILMS"));

        // Indexed by sort mode 0 to 4; the loop below looks up each row by its mode.
        String[][] expected = {
                {"V1", "V2", "V3"},   // pertinence, as the server listed them
                {"V2", "V1", "V3"},   // production date, newest first
                {"V2", "V1", "V3"},   // price 2.99, 3.99, 10.99
                {"V3", "V1", "V2"},   // title A-Z
                {"V2", "V1", "V3"}};  // title Z-A
        // Modes run from 4 down to 0. Each call is expected to answer before returning, since no
        // await follows it.
        for (int mode = 4; mode >= 0; mode--) {
            final int sort = mode;
            Answer articles = with(new Answer(), a -> CatalogCache.getInstance().loadCategoryArticles(context, "CAT_FILMS", a, sort, false));
            assertEquals("sort " + mode, Arrays.asList(expected[mode]), ids(articles.list));
        }
        Answer pinned = with(new Answer(), a -> CatalogCache.getInstance().loadCachedArticles(context, "CAT_FILMS", a));
        assertEquals(Collections.singletonList("V1"), ids(pinned.list));
    }

    @Test
    public void articleDetailsOfASeasonBringItsEpisodes() throws Exception {
        // A season's details are expected to carry its episodes, E1 then E2.
        Answer season = await(with(new Answer(), a -> CatalogCache.getInstance().loadArticleDetails(context, "S1", "SEASON", "SVODLBPLAY", a)));
        assertEquals("Les Voisins - Saison 1", season.item.getDisplayName());
        assertEquals(Arrays.asList("E1", "E2"), ids(season.item.getEpisodes()));

        // An unknown id answers through onError, leaving item null.
        Answer missing = await(with(new Answer(), a -> CatalogCache.getInstance().loadArticleDetails(context, "NOPE", "VIDEO", "2424VIDEO", a)));
        assertNull(missing.item);
        assertNotNull(missing.error);
    }

    @Test
    public void articleDetailsFromAStoppedServerReportAnError() throws Exception {
        server.stop();
        Answer details = await(with(new Answer(), a -> CatalogCache.getInstance().loadArticleDetails(context, "V1", "VIDEO", "2424VIDEO", a)));
        assertNull(details.item);
        assertNotNull(details.error);
    }

    @Test
    public void heroZoneComesFromTheServer() throws Exception {
        final List<List> answers = new ArrayList<List>();
        CatalogCache.getInstance().loadHerozoneArticles(context, "vod", new ListCallback() {
            public void onListLoaded(List items, boolean complete) { answers.add(items); }
            public void onError(String error) { }
        });
        // The listener is expected to be called twice; only the second list is checked for V1 and
        // V2.
        waitFor(() -> answers.size() == 2);
        assertEquals(Arrays.asList("V1", "V2"), ids(answers.get(1)));
    }

    @Test
    public void searchFindsArticlesByCatalogAndCompletesWords() throws Exception {
        // loadUniverseCategories answers through onHighlightsLoaded. "action" matches movies V2
        // and V3 and no seasons or episodes.
        Answer action = await(with(new Answer(), a -> CatalogCache.getInstance().loadUniverseCategories(context, "action", a)));
        assertEquals(Arrays.asList("V2", "V3"), ids(action.lists[0]));
        assertTrue(action.lists[1].isEmpty() && action.lists[2].isEmpty());

        Answer neighbours = await(with(new Answer(), a -> CatalogCache.getInstance().loadUniverseCategories(context, "voisins episode", a)));
        // Seasons and episodes are joined, so the check does not depend on which of the two lists
        // holds E1 and E2.
        List<String> pass = new ArrayList<String>(ids(neighbours.lists[1]));
        pass.addAll(ids(neighbours.lists[2]));
        assertEquals(Arrays.asList("E1", "E2"), pass);
        assertTrue(neighbours.lists[0].isEmpty());

        // Here the answer holds completion words as plain strings, not catalogue entries.
        Answer words = await(with(new Answer(), a -> CatalogCache.getInstance().loadCategoryTree(context, "gr", a)));
        assertEquals(Collections.singletonList("Grand"), words.list);
    }

    @Test
    public void bookmarksAreAddedListedAndDeleted() throws Exception {
        // Bookmarking takes a full article, so its details are loaded first.
        VodItem article = await(with(new Answer(), a -> CatalogCache.getInstance().loadArticleDetails(context, "V2", "VIDEO", "2424VIDEO", a))).item;

        Answer added = await(with(new Answer(), a -> CatalogCache.getInstance().addBookmark(context, article, a)));
        assertNotNull(added.item.getBookmarkId());

        Answer listed = await(with(new Answer(), a -> CatalogCache.getInstance().loadBookmarks(context, a)));
        assertEquals(Collections.singletonList("V2"), ids(listed.list));
        // The listed item carries the bookmark id given when it was added, and it is the one
        // passed to deleteBookmarks.
        VodItem bookmark = (VodItem) listed.list.get(0);
        assertEquals(added.item.getBookmarkId(), bookmark.getBookmarkId());

        Answer deleted = await(with(new Answer(), a -> CatalogCache.getInstance().deleteBookmarks(context, Collections.singletonList(bookmark), a)));
        assertEquals(Collections.singletonList("V2"), ids(deleted.list));

        // No bookmark left: the task reports an empty list as a failure, as it always has.
        Answer empty = await(with(new Answer(), a -> CatalogCache.getInstance().loadBookmarks(context, a)));
        assertNull(empty.list);
    }
}
