package android.support.v7.app;

import android.content.Context;
import android.support.v7.media.MediaRouteSelector;

/**
 * Makes the route chooser dialog of the cast button, telling the given callback what the user
 * chose.
 */
public class CustomMediaRouteDialogFactory {
    private final CustomMediaRouteChooserDialog.MediaRouteChooserCallback callback;

    public CustomMediaRouteDialogFactory(CustomMediaRouteChooserDialog.MediaRouteChooserCallback callback) {
        this.callback = callback;
    }

    public CustomMediaRouteChooserDialog onCreateChooserDialog(Context context, MediaRouteSelector selector) {
        return new CustomMediaRouteChooserDialog(context, selector, callback);
    }
}
