package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The cast button of the app's action bar. It shows a connection under way by blinking.
 */
public class CustomMediaRouteButton extends MediaRouteButton {
    private static final long BLINK_MS = 500;
    private boolean animating;
    /** Off in the player, which has its own controls. */
    private boolean routeControllerDialogEnabled = true;
    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            setAlpha(getAlpha() < 1f ? 1f : 0.4f);
            postDelayed(this, BLINK_MS);
        }
    };

    public CustomMediaRouteButton(Context context) {
        super(context);
    }

    public CustomMediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimating() {
        if (!animating) {
            animating = true;
            post(blink);
        }
    }

    public void stopAnimating() {
        animating = false;
        removeCallbacks(blink);
        setAlpha(1f);
    }

    public void setRouteControllerDialogEnabled(boolean enabled) {
        routeControllerDialogEnabled = enabled;
    }
}
