// Stand-in for android.support.v7.app.MediaRouteButton of com.android.support:mediarouter-v7
// (not served by any registry): the type the app's cast tutorial looks for, shown as a plain button
// (the library's icon can't be had).
package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** The cast button of the action bar. */
public class MediaRouteButton extends Button {
    public MediaRouteButton(Context context) {
        super(context);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
