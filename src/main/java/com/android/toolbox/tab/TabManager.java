package com.android.toolbox.tab;

import android.util.SparseArray;
import android.view.View;

/**
 * Keeps the tab views by index. A tab is found by its index when the user selects it, and by its
 * fragment's hash code when back reveals that fragment.
 */
public class TabManager {

    private final SparseArray<View> tabViews = new SparseArray<View>();

    /**
     * Registers the view as tab number index, tagged with its TabInfo. An index given twice keeps
     * the later tab.
     */
    public void addTab(int index, View tabView, Object fragment, String title) {
        tabView.setTag(new TabInfo(index, fragment, title));
        tabViews.put(index, tabView);
    }

    /**
     * Null when no tab has that index.
     */
    public View getTabView(int index) {
        return tabViews.get(index);
    }

    /**
     * The view of the tab whose fragment has this hash code; null when none has, so tabs added
     * without a fragment never match.
     */
    public View getTabViewByHash(int hash) {
        for (int i = 0; i < tabViews.size(); i++) {
            Object fragment = ((TabInfo) tabViews.valueAt(i).getTag()).getFragment();
            if (fragment != null && fragment.hashCode() == hash) {
                return tabViews.valueAt(i);
            }
        }
        return null;
    }
}
