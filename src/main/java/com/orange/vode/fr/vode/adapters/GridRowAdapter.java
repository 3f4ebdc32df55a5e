/*
 * Lays out a flat list of items as rows with a fixed number of columns, so that each list position
 * is one horizontal row. Subclasses supply the item count and one view per item. getCount turns
 * the item count into a row count, and getView either builds a new row through createRow or
 * rebinds a recycled one through bindRow. Both paths size each cell from the available width, the
 * column count and the divider width. Both also attach click and long-click listeners that report
 * the flat item index to the shared itemListener. setColumnCount must be given a non-zero value
 * before rows are requested, since getView divides by it.
 */
package com.orange.vode.fr.vode.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.listeners.ItemEventListener;

public abstract class GridRowAdapter extends BaseAdapter {

    /**
     * Returns the view for flat item index position, reusing convertView when one is given; the
     * row code passes null when it needs a fresh cell.
     */
    protected abstract View getItemView(int position, View convertView, ViewGroup parent);

    protected Context context;
    /**
     * Applied as left and right padding on every row, and subtracted from the width available to
     * cells.
     */
    private int paddingLeft = 0;
    private int paddingRight = 0;
    private int columnCount;
    /**
     * Package-private so the row click listeners can reach it.
     */
    ItemEventListener itemListener;
    /**
     * -1 means no row background; only a positive resource id is applied.
     */
    private int backgroundRes = -1;

    public GridRowAdapter(Context context) {
        this.context = context;
    }

    /**
     * Builds a fresh row for row index startIndex, adding a cell for each column only while the
     * flat index stays below the item count, so the last row may hold fewer cells.
     */
    private LinearLayout createRow(int startIndex, ViewGroup parent, int columnWidth) {
        LinearLayout row = new LinearLayout(this.context);
        row.setPadding(this.paddingLeft, 0, this.paddingRight, 0);
        if (this.backgroundRes > 0) {
            row.setBackgroundResource(this.backgroundRes);
        }

        Drawable divider = context.getResources().getDrawable(R.drawable.spacer_medium);
        row.setDividerDrawable(context.getResources().getDrawable(R.drawable.spacer_medium));
        row.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        // Width left over once the nominal column widths and the larger side padding are removed,
        // e.g. a 1000-pixel parent, 3 columns of 320 and padding 20 give 1000 - 960 - 20 = 20.
        int freeWidth = parent.getWidth() - this.columnCount * columnWidth
                - Math.max(row.getPaddingLeft(), row.getPaddingRight());
        // Each cell gets an equal share of the leftover, plus the column width, minus one divider
        // width; with the numbers above and a 10-pixel divider, 20/3 + 320 - 10 = 6 + 310 = 316.
        int itemWidth = freeWidth / this.columnCount + columnWidth - divider.getMinimumWidth();

        row.setOrientation(LinearLayout.HORIZONTAL);

        for (int i = 0; i < this.columnCount; i++) {

            // Flat item index from row and column, e.g. row 2 with 3 columns at column 1 gives
            // 2*3+1 = 7.
            int j = startIndex * this.columnCount + i;
            if (j < getItemCount()) {
                View itemView = getItemView(j, null, parent);
                itemView.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(new RowClickListener(this, j));
                itemView.setOnLongClickListener(new RowLongClickListener(this, j));
                row.addView(itemView);

                // addView has given the cell default layout params if it had none, so the width
                // can be set on them here.
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.width = itemWidth;
                itemView.setLayoutParams(layoutParams);
            }
        }
        return row;
    }

    /**
     * Rebinds a recycled row in place, adding any cells the row lacks. Children past
     * the item count are hidden, not removed.
     */
    private void bindRow(int rowIndex, ViewGroup parent, LinearLayout row, int columnWidth) {
        // Cells get the same width as in createRow.
        int width = parent != null ? parent.getWidth() : row.getWidth();
        int i = width - this.columnCount * columnWidth
                - Math.max(row.getPaddingLeft(), row.getPaddingRight());
        i = i / this.columnCount + columnWidth
                - context.getResources().getDrawable(R.drawable.spacer_medium).getMinimumWidth();
        // Walks the column slots in order: an existing child is resized and rebound to its new
        // flat index k, and a missing child is created only while k is within the item count.
        for (int j = 0; j < this.columnCount; j++) {
            int k = rowIndex * this.columnCount + j;
            View child = row.getChildAt(j);
            if (child == null && k < getItemCount()) {
                child = getItemView(k, null, parent);
                row.addView(child);
            }
            if (child != null) {
                ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                layoutParams.width = i;
                child.setLayoutParams(layoutParams);

                // Hidden cells stay attached to the row, so a later row that needs them can show
                // them again without adding them.
                if (k < getItemCount()) {
                    child.setVisibility(View.VISIBLE);
                    // The subclass rebinds the existing child; new listeners replace the old ones
                    // so that clicks report k, not the index the view was first built for.
                    child = getItemView(k, child, parent);
                    child.setOnClickListener(new RowClickListener(this, k));
                    child.setOnLongClickListener(new RowLongClickListener(this, k));
                } else {
                    child.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setPadding(int left, int right) {
        this.paddingLeft = left;
        this.paddingRight = right;
    }

    public final void setItemListener(ItemEventListener itemEventListener) {
        this.itemListener = itemEventListener;
    }

    public abstract int getItemCount();

    /**
     * Notifying the list makes it rebuild its rows with the new column split.
     */
    public final void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Number of rows needed for all items, rounded up, e.g. 7 items in 3 columns give
        // ceil(2.33) = 3, and 0 items give 0.
        return (int) Math.ceil(getItemCount() * 1.0F / this.columnCount);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Nominal column width: the parent width, or the recycled row's width when no parent is
        // given, minus the larger padding and split by columns, e.g. (1000 - 20) / 3 = 326; it
        // stays 0 when neither view is given.
        int i = 0;
        if (parent != null) {
            i = (parent.getWidth() - Math.max(this.paddingLeft, this.paddingRight)) / this.columnCount;
        } else if (convertView != null) {
            i = (convertView.getWidth() - Math.max(this.paddingLeft, this.paddingRight)) / this.columnCount;
        }

        LinearLayout row;
        // Here position is a row index, not an item index.
        if (convertView == null) {
            row = createRow(position, parent, i);
        } else {
            row = (LinearLayout) convertView;
            bindRow(position, parent, row, i);
        }
        return row;
    }
}
