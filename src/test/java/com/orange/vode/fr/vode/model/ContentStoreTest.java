/*
 * Robolectric tests that write articles and categories through ContentStore and read them back.
 * Before each test the CatalogCache and ContentStore singletons are forgotten and rebuilt on the
 * test application, so rows and instances from another test do not carry over. The save helper
 * fills saveArticle's long argument list with fixed values and varies only the id, the title and
 * the catalogue window. Each test can then check getters and queries against known data.
 */
package com.orange.vode.fr.vode.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.orange.vode.fr.vode.async.BackEndTest;
import com.orange.vode.fr.vode.async.CatalogCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The SQLite store (ContentStore over DatabaseHelper) gives back what it saved.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentStoreTest {
    private ContentStore store;

    @Before
    public void openStore() throws Exception {
        // Done before CatalogCache.init and ContentStore.getInstance, so both are built anew for
        // this test.
        BackEndTest.forget(CatalogCache.class, ContentStore.class);
        CatalogCache.init(RuntimeEnvironment.getApplication());
        store = ContentStore.getInstance(RuntimeEnvironment.getApplication());
    }

    private VodItem save(String id, String title, long start, long end) {
        // start and end bound the article's catalogue window; the 12 is read back as getRank, and
        // CAT_FILMS as one of getGroupIds.
        return store.saveArticle(title, id, "sub", "2014", "5400", 12, "synopsis", "Drame", 3, "Studio", "4.99",
                "cover.png", "b1.png", null, null, "VIDEO", "FILM", null, null, "France", "A B", "C D", "E F",
                "long summary", null, null, null, null, null, start, end, -1, null, "2424VIDEO", "vod", "CAT_FILMS",
                7, null, null, null, null, 2, "");
    }

    @Test
    public void articleReadsBackAsSaved() {
        save("A1", "Un film", 0, 0);
        // Looked up by id together with the catalog id 2424VIDEO that save always stores.
        VodItem read = store.findArticle("A1", "2424VIDEO");
        assertEquals("Un film", read.getDisplayName());
        assertEquals("sub", read.getTitle2());
        assertEquals("Drame", read.getSubtitle());
        assertEquals("cover.png", read.getLabel());
        assertEquals("b1.png", read.getBadge());
        assertEquals("VIDEO", read.getSourceId());
        assertEquals("long summary", read.getLongSummary());
        assertEquals("4.99", read.getMinimalPrice());
        // the age rating, beside the row's video id
        assertEquals(12, read.getRank());
        assertTrue(read.getGroupIds().contains("CAT_FILMS"));
    }

    @Test
    public void categoriesReadBackWithTheirSubCategories() {
        // CAT_FILMS has noparent as its parent and CAT_ACTION has CAT_FILMS, so only the first is
        // a root and the second is its single sub-category.
        store.saveCategory("vod", "CAT_FILMS", "b1.png", "BANNER_1", "CAT_FILMS", 1, "noparent", 3, "FILMS",
                "BANNER_1", "b1.png", null, null, "cover.png");
        store.saveCategory("vod", "CAT_ACTION", "b2.png", "BANNER_1", "CAT_ACTION", 2, "CAT_FILMS", 2, "FILMS",
                "BANNER_1", "b2.png", null, null, null);
        Content films = store.findCategory("CAT_FILMS");
        assertEquals("BANNER_1", films.getBannerType());
        assertEquals("cover.png", films.getLabel());
        assertEquals(1, store.getRootCategories("vod").size());
        List subs = store.getSubCategories(films);
        assertEquals(1, subs.size());
        assertEquals("CAT_ACTION", ((Content) subs.get(0)).getKey());
    }

    @Test
    public void articlesOutOfTheirCatalogWindowArePurged() {
        // Three windows around now, ten seconds apart: OLD ended 10 s ago, SOON starts in 10 s and
        // NOW spans now, so only NOW should survive the purge.
        long now = System.currentTimeMillis();
        save("OLD", "Fini", now - 20000, now - 10000);
        save("SOON", "Bientot", now + 10000, now + 20000);
        save("NOW", "En cours", now - 10000, now + 10000);
        store.deleteExpiredArticles();
        // Purged articles read back as null when looked up by external id.
        assertNull(store.findArticleByExtId("OLD"));
        assertNull(store.findArticleByExtId("SOON"));
        assertEquals("En cours", store.findArticleByExtId("NOW").getDisplayName());
    }
}
