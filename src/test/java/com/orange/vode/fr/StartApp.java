package com.orange.vode.fr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: Robolectric is the app's host here (AppHost). It starts the stand-in servers and
 * devices on this machine, points the app's settings at them, launches the launcher activity
 * (EntryActivity, with -Dlink=URI as its data when given), follows each activity started, lets
 * background work run, then takes the steps of -Dsteps, separated by ';':
 * click:NAME (a view by id name or text, a menu item by id name or title, or home), type:NAME=TEXT,
 * enter:NAME (the keyboard's action on a field), back, wait:SECONDS.
 * After the start and after each step it prints the texts on screen and writes
 * target/start/NN.png. Run it with: mvn test -Dtest=StartApp -Dsteps="..."
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {

    private final AppHost app = new AppHost();
    private int shot;

    @Test
    public void start() throws Exception {
        try {
            app.castTutorialSeen = false;
            app.start(System.getProperty("link"));
            show("start");
            String steps = System.getProperty("steps", "");
            for (String step : steps.split(";")) {
                if (!step.trim().isEmpty()) {
                    app.step(step.trim());
                    show(step.trim());
                }
            }
        } finally {
            app.stop();
        }
    }

    /** Prints the texts on screen and writes the screen to target/start/NN.png. */
    private void show(String step) throws Exception {
        System.out.println("== " + (shot) + " " + step + " (" + app.top().getClass().getSimpleName() + ")");
        for (String text : app.texts()) {
            System.out.println("  " + text);
        }
        View screen = app.top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : AppHost.roots()) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        File dir = new File("target/start");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d.png", shot++)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
