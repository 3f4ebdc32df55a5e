package com.android.toolbox.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter with one page per item. Subclasses add each page view to the container in
 * instantiateItem and return it; it is removed again when the pager drops the page.
 */
public abstract class ItemPagerAdapter extends PagerAdapter {

    protected List items = new ArrayList();

    /**
     * Replaces the pages; a null list leaves none.
     */
    public void setItems(List newItems) {
        items = newItems == null ? new ArrayList() : new ArrayList(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
