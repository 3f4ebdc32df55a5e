package com.android.toolbox.tab;

/**
 * What a tab holds: its index, its fragment (null when the activity builds it on selection) and
 * its title. Each tab view carries its TabInfo as tag.
 */
public class TabInfo {

    private final int index;
    private final Object fragment;
    private final String title;

    TabInfo(int index, Object fragment, String title) {
        this.index = index;
        this.fragment = fragment;
        this.title = title;
    }

    public int getIndex() {
        return index;
    }

    public Object getFragment() {
        return fragment;
    }

    public String getTitle() {
        return title;
    }
}
