/*
 * Builds one child view per adapter item in fill(), lays them side by side from the left padding,
 * and moves the content with scrollTo instead of moving the children. A GestureDetector fed by
 * onTouchEvent turns touches into taps, long presses, drags and flings. Taps map to items through
 * positionAt, which adds the scroll offset to the touch x. Flings run on an OverScroller that
 * computeScroll advances each frame, and the scroll position is kept between 0 and maxScroll. Each
 * adapter change rebuilds every child.
 */
package com.android.toolbox.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * A list laid out left to right. A tap on an item calls the item click listener and a long press
 * the long click listener. It scrolls by dragging unless setScrollable(false), and keeps gliding
 * after a fling unless setBehaviorEnabled(false).
 */
public class HorzListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private boolean scrollable = true;
    private boolean behaviorEnabled = true;
    private final OverScroller scroller;
    private final GestureDetector gestures;
    /**
     * Any change or invalidation of the adapter's data rebuilds all children.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HorzListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling so a touch halts the glide. Returning true lets the
                // detector receive the rest of the gesture.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int position = positionAt(e);
                // A child index equals its item position because fill adds one child per item in
                // order. performItemClick returns false when no listener is set.
                return position >= 0 && performItemClick(getChildAt(position), position, adapter.getItemId(position));
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int position = positionAt(e);
                if (position >= 0 && getOnItemLongClickListener() != null) {
                    getOnItemLongClickListener().onItemLongClick(HorzListView.this, getChildAt(position), position,
                            adapter.getItemId(position));
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scrollable) {
                    // dx is the previous x minus the current x, so dragging left scrolls toward
                    // later items. For example, scrollX 100, dx 30 and maxScroll 120 clamp to 120.
                    scrollTo(clamp(getScrollX() + (int) dx), 0);
                }
                // When not scrollable, returning false leaves the event to super.onTouchEvent.
                return scrollable;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (scrollable && behaviorEnabled) {
                    // Velocity is negated because a leftward fling (negative vx) must raise
                    // scrollX; the glide is bounded to 0..maxScroll.
                    scroller.fling(getScrollX(), 0, (int) -vx, 0, 0, maxScroll(), 0, 0);
                    postInvalidateOnAnimation();
                }
                return scrollable;
            }
        });
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setBehaviorEnabled(boolean enabled) {
        this.behaviorEnabled = enabled;
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        // Unhooks the old adapter so its later changes no longer rebuild this view.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter starts at the left edge.
        scrollTo(0, 0);
        fill();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * There is no selection, so this does nothing and getSelectedView returns null.
     */
    @Override
    public void setSelection(int position) {
    }

    /** One child per item, in item order. */
    private void fill() {
        removeAllViewsInLayout();
        // A null adapter leaves no children. Passing null as convertView makes the adapter build
        // fresh views every time.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            // addViewInLayout with preventRequestLayout true skips one layout request per child;
            // the single requestLayout below covers them all.
            addViewInLayout(child, i, params != null ? params : generateDefaultLayoutParams(), true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A fixed height is used exactly. Otherwise the child gets at most the list's height,
            // or no limit when the list's own height is unspecified, so MATCH_PARENT children are
            // not forced to full height.
            int childHeight = child.getLayoutParams().height >= 0
                    ? MeasureSpec.makeMeasureSpec(child.getLayoutParams().height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
            // Children without a fixed width are measured with no limit, so each takes its natural
            // width.
            int childWidth = child.getLayoutParams().width >= 0
                    ? MeasureSpec.makeMeasureSpec(child.getLayoutParams().width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidth, childHeight);
            height = Math.max(height, child.getMeasuredHeight());
        }
        // The width comes from the parent's spec alone; the height is the tallest child plus
        // vertical padding.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // For example, left padding 8 and widths 50 and 70 place the children at [8,58) and
            // [58,128).
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // Re-clamps because the content or the view width may have shrunk since the last scroll.
        scrollTo(clamp(getScrollX()), 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    private int maxScroll() {
        // The content ends at the last child's right edge plus right padding. For example, 128 + 8
        // with a width of 100 allows a scroll of 36.
        int content = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight() + getPaddingRight();
        return Math.max(0, content - getWidth());
    }

    private int clamp(int x) {
        return Math.max(0, Math.min(x, maxScroll()));
    }

    /** The item under the touch, or -1. */
    private int positionAt(MotionEvent e) {
        // Converts the touch from view coordinates to content coordinates, where the children's
        // bounds are.
        int x = (int) e.getX() + getScrollX();
        for (int i = 0; i < getChildCount(); i++) {
            if (x >= getChildAt(i).getLeft() && x < getChildAt(i).getRight()) {
                return i;
            }
        }
        return -1;
    }
}
