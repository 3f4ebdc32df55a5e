/*
 * Supplies the cast menu item's action view. onCreateActionView builds a CustomMediaRouteButton
 * whose click finds the Activity behind the view's context and shows the dialog factory's chooser
 * for the current selector. setDialogFactory and setRouteSelector only store values that the click
 * reads later, so calling them before or after the view exists both work.
 */
package android.support.v7.app;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.view.ActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.view.View;

/**
 * Action provider of the cast menu item: its view is a {@link CustomMediaRouteButton} that opens
 * the route chooser of the dialog factory.
 */
public class CustomMediaRouteActionProvider extends ActionProvider {
    private CustomMediaRouteDialogFactory dialogFactory;
    /**
     * Starts as a selector built with no categories, so a click before setRouteSelector still
     * passes a non-null selector.
     */
    private MediaRouteSelector selector = new MediaRouteSelector.Builder().build();

    public CustomMediaRouteActionProvider(Context context) {
        super(context);
    }

    public void setDialogFactory(CustomMediaRouteDialogFactory factory) {
        dialogFactory = factory;
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        this.selector = selector;
    }

    @Override
    public View onCreateActionView() {
        final CustomMediaRouteButton button = new CustomMediaRouteButton(getContext());
        button.setContentDescription(getContext().getString(com.orange.vode.fr.R.string.cast_route_chooser_title));
        button.setText(com.orange.vode.fr.R.string.media_route_menu_title);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the dialog takes the activity's theme, not the action bar's
                Context context = v.getContext();
                // Unwraps one ContextWrapper layer per step until an Activity turns up, for
                // example one step through a theme wrapper around the activity. A base context
                // that is neither an Activity nor a wrapper ends the loop and is passed on as it
                // is.
                while (!(context instanceof Activity) && context instanceof ContextWrapper)
                    context = ((ContextWrapper) context).getBaseContext();
                // Without a factory a click shows nothing.
                if (dialogFactory != null)
                    dialogFactory.onCreateChooserDialog(context, selector).show();
            }
        });
        return button;
    }
}
