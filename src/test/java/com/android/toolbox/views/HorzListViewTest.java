/*
 * Lays out a HorzListView holding three item views of 100 by 50 in a box 250 pixels wide. It then
 * checks the list's height, the horizontal placement of the items, and that a tap becomes an item
 * click for the item under it.
 */
package com.android.toolbox.views;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HorzListViewTest {

    @Test
    public void laysItemsOutLeftToRightAndClicksTheTappedOne() {
        HorzListView list = new HorzListView(RuntimeEnvironment.getApplication(), null);
        // getView is overridden, so the resource id 0 is never inflated, and every item gets fixed
        // layout params of 100 by 50.
        list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), 0, new String[] {"a", "b", "c"}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cover = new TextView(getContext());
                cover.setLayoutParams(new ViewGroup.LayoutParams(100, 50));
                return cover;
            }
        });
        final List<Integer> clicked = new ArrayList<Integer>();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked.add(position);
            }
        });
        // The width is exact and the height unspecified, so the measured height of 50 comes from
        // the items.
        list.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 250, 50);

        assertEquals(50, list.getMeasuredHeight());
        // The items sit at 0, 100 and 200. The third is placed even though it runs past the
        // 250-pixel width.
        assertEquals(200, list.getChildAt(2).getLeft());

        long now = SystemClock.uptimeMillis();
        // x = 150 lies within the second item (100 to 200), so this down, and the up 10 ms later,
        // are expected to click position 1 exactly once.
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 150, 10, 0));
        assertEquals(1, clicked.size());
        assertEquals(1, (int) clicked.get(0));
    }
}
