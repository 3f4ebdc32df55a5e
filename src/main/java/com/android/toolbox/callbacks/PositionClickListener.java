package com.android.toolbox.callbacks;

import android.view.View;

/**
 * Click listener bound to one list position; a click hands the view and that position to the
 * callback.
 */
public class PositionClickListener implements View.OnClickListener {

    private final ItemCallback callback;
    private final int position;

    public PositionClickListener(ItemCallback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        callback.logPosition(view, position);
    }
}
