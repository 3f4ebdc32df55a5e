package com.orange.vode.fr.controllers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.orange.vode.fr.vode.model.GiftRecord;

/**
 * A row of the rented videos list: shows the title of the record's video.
 */
public class StreamView extends FrameLayout {

    private final TextView titleView;

    public StreamView(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        addView(titleView);
    }

    /**
     * Shows the record; false when there is no record or no video to show.
     */
    public boolean bind(GiftRecord record) {
        if (record == null || record.getVideo() == null) {
            return false;
        }
        setVisibility(VISIBLE);
        titleView.setText(record.getVideo().getDisplayName());
        return true;
    }
}
