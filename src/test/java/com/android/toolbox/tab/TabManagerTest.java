/*
 * Checks TabManager's two lookups. One finds a tab's view by index, and that view's tag is the
 * TabInfo holding the title and index. The other finds a tab's view by the hash code of the
 * fragment given with it.
 */
package com.android.toolbox.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TabManagerTest {

    @Test
    public void findsTabsByIndexAndByFragment() {
        TabManager tabs = new TabManager();
        Object catalog = new Object();
        View[] views = new View[3];
        for (int i = 0; i < views.length; i++) {
            views[i] = new View(RuntimeEnvironment.getApplication());
        }
        tabs.addTab(0, views[0], catalog, "Catalog");
        // Tabs 1 and 2 carry no fragment, so only the catalog tab can be found by hash.
        tabs.addTab(1, views[1], null, "My videos");
        tabs.addTab(2, views[2], null, "Favourites");

        // Selecting tab 1 reads its title from the view's tag.
        TabInfo selected = (TabInfo) tabs.getTabView(1).getTag();
        assertEquals("My videos", selected.getTitle());
        assertEquals(1, selected.getIndex());
        // An index with no tab gives null rather than throwing.
        assertNull(tabs.getTabView(5));

        // Back reveals the catalog fragment, which switches to its tab.
        assertSame(views[0], tabs.getTabViewByHash(catalog.hashCode()));
        assertEquals(0, ((TabInfo) tabs.getTabViewByHash(catalog.hashCode()).getTag()).getIndex());
        // A hash that no tab's fragment has gives null.
        assertNull(tabs.getTabViewByHash(catalog.hashCode() + 1));
    }
}
