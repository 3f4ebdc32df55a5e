/*
 * Builds its content in onCreate from the router's state at that moment. When the selected route
 * is not the default one, the dialog shows two buttons that hand that route to callback.b or
 * callback.c. Otherwise it lists the routes that are not default, are enabled and match the
 * selector, and a tap hands that route to callback.a(route). Each of these choices dismisses the
 * dialog before telling the callback. Only a cancel reaches callback.a() with no route.
 */
package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.orange.vode.fr.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the cast routes that match the selector. With a device in use it offers instead to stop
 * casting or to play here.
 */
public class CustomMediaRouteChooserDialog extends Dialog {
    /** What the user chose: a() cancelled, a(route) a route, b(route) stop, c(route) play here. */
    public interface MediaRouteChooserCallback {
        void a();

        void a(MediaRouter.RouteInfo route);

        void b(MediaRouter.RouteInfo route);

        void c(MediaRouter.RouteInfo route);
    }

    private final MediaRouter router;
    private final MediaRouteSelector selector;
    private final MediaRouteChooserCallback callback;

    public CustomMediaRouteChooserDialog(Context context, MediaRouteSelector selector, MediaRouteChooserCallback callback) {
        super(context);
        this.router = MediaRouter.getInstance(context);
        this.selector = selector;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.cast_route_chooser_title);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        // Captured once, so the buttons report this route even if the selection changes while the
        // dialog is open.
        final MediaRouter.RouteInfo selected = router.getSelectedRoute();
        if (!selected.isDefault()) {
            content.addView(button(R.string.cast_stop, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    callback.b(selected);
                }
            }));
            content.addView(button(R.string.cast_play_here, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    callback.c(selected);
                }
            }));
        } else {
            // routes and names grow in step, so list position i is routes.get(i). For example,
            // routes A (disabled), B and C give names [B, C], and a tap at 1 reports C.
            final List<MediaRouter.RouteInfo> routes = new ArrayList<>();
            List<String> names = new ArrayList<>();
            for (MediaRouter.RouteInfo route : router.getRoutes()) {
                if (!route.isDefault() && route.isEnabled() && route.matchesSelector(selector)) {
                    routes.add(route);
                    names.add(route.getName());
                }
            }
            ListView list = new ListView(getContext());
            list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dismiss();
                    callback.a(routes.get(position));
                }
            });
            content.addView(list);
        }
        setContentView(content);
        // dismiss() does not fire the cancel listener, so the buttons and list taps never also
        // call callback.a(); only a cancel, such as back, does.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.a();
            }
        });
    }

    /**
     * Builds a plain button with the given string resource and click listener, for the two choices
     * of the casting state.
     */
    private Button button(int text, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }
}
