// Stand-in for android.support.v7.app.MediaRouteButton of com.android.support:mediarouter-v7
// (not served by any registry): the type only, which the app's cast tutorial looks for.
package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The cast button of the action bar. */
public class MediaRouteButton extends View {
    public MediaRouteButton(Context context) {
        super(context);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
