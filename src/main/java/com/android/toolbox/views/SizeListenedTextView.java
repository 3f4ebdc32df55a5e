package com.android.toolbox.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.toolbox.listeners.TitleSizeListener;

/**
 * A TextView that tells its listeners its id each time its size changes, once its lines are laid
 * out, so they can read getLineCount().
 */
public class SizeListenedTextView extends TextView {

    private OnSizeMeasuredListener measuredListener;
    private TitleSizeListener sizeListener;

    public SizeListenedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeMeasuredListener(OnSizeMeasuredListener listener) {
        measuredListener = listener;
    }

    public void setOnSizeChangedListener(TitleSizeListener listener) {
        sizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (measuredListener != null) {
            measuredListener.onSizeMeasured(getId());
        }
        if (sizeListener != null) {
            sizeListener.onTitleSizeChanged(getId());
        }
    }
}
