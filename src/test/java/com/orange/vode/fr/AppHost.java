package com.orange.vode.fr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.orange.authentication.manager.OLAuthenticationManager;
import com.orange.labs.cast.core.discovery.DiscoveryClient;
import com.orange.vode.fr.vode.activity.EntryActivity;
import com.orange.vode.fr.vode.async.BackEndTest;
import com.orange.vode.fr.vode.auth.SessionManager;
import com.orange.vode.fr.vode.image.OfferRegistry;
import com.orange.vode.fr.vode.image.PlaybackSession;
import com.orange.vode.fr.vode.utils.CastPreference;
import com.orange.vode.fr.vode.utils.RemoteControlTask;
import com.orange.vode.fr.vode.utils.VodeUrls;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import settopbox.SetTopBox;
import signin.SignInServer;
import standin.castdongle.CastDongle;
import vodserver.VodServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host under Robolectric, as the start command (StartApp) and the job tests run it: it
 * starts the stand-in servers and devices on this machine, points the app's settings at them,
 * launches the launcher activity, follows each activity started and lets background work run.
 * Run it from a test with the PAUSED looper mode.
 */
public class AppHost {

    public VodServer vod;
    public SignInServer signIn;
    public CastDongle dongle;
    public SetTopBox box;
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /** Whether launches count the cast tutorial as seen: true for the job tests, false for the start command. */
    public boolean castTutorialSeen = true;

    /** Starts the stand-ins and launches EntryActivity, with link as its data when not null. */
    public void start(String link) throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.setClassName(RuntimeEnvironment.getApplication(), EntryActivity.class.getName());
        if (link != null) {
            launch.setAction(Intent.ACTION_VIEW);
            launch.setData(Uri.parse(link));
        }
        launch(launch);
    }

    /**
     * Starts the stand-ins and launches the activity intent names as the app's first screen, as the
     * system does for the launcher, a link or a notification while the app is not running.
     */
    @SuppressWarnings("unchecked")
    public void launch(Intent launch) throws Exception {
        vod = new VodServer().start(0);
        signIn = new SignInServer();
        dongle = new CastDongle("Salon", "Dongle", "1");
        box = new SetTopBox();
        VodeUrls.vodBaseUrl = vod.getBaseUrl();
        VodeUrls.ampBaseUrl = vod.getBaseUrl() + "/amp_generic";
        System.setProperty("com.orange.authentication.URI", signIn.start());
        dongle.start();
        DiscoveryClient.searchAddresses.add(dongle.getAddress());
        RemoteControlTask.ssdpAddress = "127.0.0.1";
        RemoteControlTask.ssdpPort = box.start();
        // The job tests count the cast tutorial as seen: it shows once, over whatever screen is up
        // when the dongle is found, and would take a back step meant for that screen.
        if (castTutorialSeen) {
            CastPreference.setTutorialShown(RuntimeEnvironment.getApplication());
        }

        activities.push(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().windowFocusChanged(true));
        follow(3000);
    }

    /**
     * Hands intent to the running app as the system does (a notification or a link tapped): the
     * activity it names starts in the app's task.
     */
    public void open(Intent intent) throws InterruptedException {
        start(intent);
        follow(3000);
    }

    /** Closes the screens, as when the app is left, stops what the splash started and the stand-ins. */
    public void stop() throws Exception {
        while (!activities.isEmpty()) {
            ActivityController<? extends Activity> controller = activities.pop();
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        OLAuthenticationManager.getInstance().removeListener(SessionManager.getInstance());
        OLAuthenticationManager.getInstance().shutdown();
        // The app's process ends with the run: the user's session (signed-in state), rentals and playback go with it.
        BackEndTest.forget(SessionManager.class, OfferRegistry.class, PlaybackSession.class);
        DiscoveryClient.searchAddresses.remove(dongle.getAddress());
        box.stop();
        dongle.stop();
        signIn.stop();
        vod.stop();
    }

    /** Calls the stand-in back end's user API, as the app does: a test's own calls (a paid order, the bookmarks). */
    public String userApi(String method, String path, String form) throws Exception {
        HttpURLConnection call = (HttpURLConnection) new URL(vod.getBaseUrl() + "/vod-webapp/v2/VODEW/user/" + path).openConnection();
        call.setRequestMethod(method);
        if (form != null) {
            call.setDoOutput(true);
            call.getOutputStream().write(form.getBytes("UTF-8"));
        }
        return new String(call.getInputStream().readAllBytes(), "UTF-8");
    }

    /** The texts on screen, all windows, bottom first. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : roots()) {
            texts(root, texts);
        }
        return texts;
    }

    /** Lets the app run until text is on screen, at most ten seconds; answers whether it is. */
    public boolean shows(String text) throws InterruptedException {
        for (int i = 0; i < 200 && !texts().contains(text); i++) {
            follow(50);
        }
        return texts().contains(text);
    }

    private static void texts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Takes one step (see StartApp) and lets the app run a second after it. */
    public void step(String step) throws Exception {
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        if (verb.equals("click")) {
            View view = find(arg);
            if (view != null) {
                click(view);
            } else if (!clickMenu(arg)) {
                System.out.println("! nothing to click named " + arg);
            }
        } else if (verb.equals("type") || verb.equals("enter")) {
            String name = verb.equals("type") ? arg.substring(0, arg.indexOf('=')) : arg;
            View view = find(name);
            if (!(view instanceof EditText)) {
                System.out.println("! no field named " + name);
            } else if (verb.equals("type")) {
                ((EditText) view).setText(arg.substring(arg.indexOf('=') + 1));
            } else {
                ((EditText) view).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            }
        } else if (verb.equals("back")) {
            View top = roots().get(roots().size() - 1);
            if (top == top().getWindow().getDecorView()) {
                top().onBackPressed();
            } else {
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        } else if (verb.equals("wait")) {
            follow((long) (Double.parseDouble(arg) * 1000));
            return;
        } else {
            System.out.println("! unknown step " + step);
        }
        follow(1000);
    }

    /** Lets the main looper and the background threads run for about ms of the app's time, starting the activities asked for. */
    public void follow(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            draw();
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                start(next);
            }
            while (activities.size() > 1 && top().isFinishing()) {
                activities.pop().pause().stop().destroy();
                activities.peek().restart().start().resume();
            }
        }
    }

    /** Draws the windows as the host does each frame, so that views moved by scrolling (the drawer) move on. */
    private static void draw() {
        for (View root : roots()) {
            Picture frame = new Picture();
            root.draw(frame.beginRecording(Math.max(1, root.getWidth()), Math.max(1, root.getHeight())));
            frame.endRecording();
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && top().getClass() != type && opened(type)) {
                // the screens above the open one of that type close, and it comes back
                ActivityController<? extends Activity> shown = activities.peek();
                while (top().getClass() != type) {
                    ActivityController<? extends Activity> above = activities.pop();
                    if (above == shown) {
                        above.pause().stop();
                    }
                    if (!above.get().isDestroyed()) {
                        above.destroy();
                    }
                }
                activities.peek().restart().start().resume();
            }
            if (top().getClass() == type && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                activities.peek().newIntent(intent);
                return;
            }
            // the task's root is its first screen that is not finishing
            boolean root = true;
            for (ActivityController<? extends Activity> controller : activities) {
                root &= controller.get().isFinishing();
            }
            ActivityController<? extends Activity> previous = activities.peek();
            if (previous.get().isFinishing()) {
                activities.pop();
                previous.pause().stop().destroy();
            } else {
                previous.pause().stop();
            }
            System.out.println("> " + type.getSimpleName());
            ActivityController<? extends Activity> started = Robolectric.buildActivity(type, intent);
            shadowOf(started.get()).setIsTaskRoot(root);
            // the new screen's window has the focus, as on a device (a field's suggestions need it)
            activities.push(started.setup().windowFocusChanged(true));
        } catch (ClassNotFoundException e) {
            System.out.println("! not an activity of the app: " + intent);
        }
    }

    private boolean opened(Class<? extends Activity> type) {
        for (ActivityController<? extends Activity> controller : activities) {
            if (controller.get().getClass() == type && !controller.get().isFinishing()) {
                return true;
            }
        }
        return false;
    }

    public Activity top() {
        return activities.peek().get();
    }

    /** The windows on screen, bottom first: the activity's, then its dialogs and pop-ups. */
    public static List<View> roots() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root != null && root.isShown()) {
                roots.add(root);
            }
        }
        return roots;
    }

    /** A view on screen whose id is named name, or a text view showing it; the topmost window first. */
    private View find(String name) {
        int id = top().getResources().getIdentifier(name, "id", top().getPackageName());
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = id != 0 ? roots.get(i).findViewById(id) : null;
            if (view == null || !view.isShown()) {
                view = withText(roots.get(i), name);
            }
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks view, or the list item or clickable parent that holds it. */
    private static void click(View view) {
        for (View v = view; v != null; ) {
            ViewParent parent = v.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable()) {
                v.performClick();
                return;
            }
            v = parent instanceof View ? (View) parent : null;
        }
        view.performClick();
    }

    private boolean clickMenu(String name) {
        android.view.Menu menu = shadowOf(top()).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            String idName = item.getItemId() > 0 ? top().getResources().getResourceEntryName(item.getItemId()) : "";
            if (name.equals(idName) || name.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
                // an item shown as an action view (the cast button) is tapped on that view
                if (item.getActionView() != null && item.getActionView().isShown()) {
                    item.getActionView().performClick();
                    return true;
                }
                // as a tap on it in the overflow: its action view expands, or the activity gets it
                menu.performIdentifierAction(item.getItemId(), 0);
                return true;
            }
        }
        // home is the toolbar's navigation button (the drawer)
        int id = name.equals("home") ? android.R.id.home : top().getResources().getIdentifier(name, "id", top().getPackageName());
        return id != 0 && top().onOptionsItemSelected(new RoboMenuItem(id));
    }

}
