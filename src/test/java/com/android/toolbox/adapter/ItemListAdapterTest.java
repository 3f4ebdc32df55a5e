/*
 * Checks SelectableListAdapter's list handling through a minimal subclass: setItems keeps its own
 * copy and notifies observers once, getItemAt and ItemListAdapter's itemAt read that copy,
 * out-of-range rows answer null, and clear empties it with a second notification.
 */
package com.android.toolbox.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemListAdapterTest {

    /**
     * Only getView is supplied, just enough to instantiate the adapter.
     */
    static class Rows extends com.android.toolbox.adapters.SelectableListAdapter {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return convertView;
        }
    }

    @Test
    public void showsACopyOfTheItemsAndTellsTheList() {
        Rows adapter = new Rows();
        // A one-element array lets the anonymous observer increment a counter.
        final int[] changes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        List<String> offers = new ArrayList<String>(Arrays.asList("a", "b", "c"));

        adapter.setItems(offers.subList(0, 2));
        // Clearing the backing list makes the sublist unusable, so the count of 2 afterwards
        // proves setItems copied its items.
        offers.clear();
        assertEquals(2, adapter.getCount());
        assertEquals("b", adapter.getItemAt(1));
        assertEquals("a", ((ItemListAdapter) adapter).itemAt(0));
        assertEquals(1, changes[0]);

        // Rows past the end, or before the list, have no item.
        assertNull(adapter.getEntry(2));
        assertNull(adapter.getItemAt(-1));

        adapter.clear();
        assertEquals(0, adapter.getCount());
        // clear counts as the second change, after setItems.
        assertEquals(2, changes[0]);
    }
}
