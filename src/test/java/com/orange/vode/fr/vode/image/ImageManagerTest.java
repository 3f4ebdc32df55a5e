/*
 * Starts a local VodServer, loads one image URL into an ImageView through ImageLoader and polls
 * until ImageManager's memory cache holds it, then checks that a file for it exists under
 * ImageManager's cacheDir. After the server is stopped, the same URL is loaded into a new view.
 * That view must show the very Bitmap object held in memory, so the second load can only have come
 * from the caches.
 */
package com.orange.vode.fr.vode.image;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.android.toolbox.ImageLoader;
import com.cytavex.tools.security.utils.CUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import vodserver.VodServer;

/**
 * The screens' image loads (toolbox ImageLoader) go through ImageManager: downloaded once, then
 * kept on disk and in memory.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageManagerTest {

    @Test
    public void imageIsDownloadedOnceThenServedFromTheCaches() throws Exception {
        // Port 0 lets the system pick a free port, so every URL is built from getBaseUrl().
        VodServer server = new VodServer().start(0);
        String url = server.getBaseUrl() + "/images/V1-cover.png";
        ImageManager.init(RuntimeEnvironment.getApplication(), "vode", false);
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());

        ImageLoader.load(url, view);
        long end = System.currentTimeMillis() + 15000;
        // Polls for up to 15 seconds, idling the main looper each round so work posted back to the
        // main thread can run; the 5 ms sleep keeps the loop from spinning.
        while (ImageManager.getInstance().getBitmapFromCache(url) == null) {
            assertTrue("no image in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // One more idle runs any main-thread work still queued after the cache fill, before the
        // disk file is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(ImageManager.getInstance().cacheDir + CUtils.a(url)).isFile());
        // From here on the server is gone, so any network fetch for the URL would fail.
        server.stop();

        ImageView again = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoader.load(url, again);
        Bitmap cached = ImageManager.getInstance().getBitmapFromCache(url);
        assertNotNull(cached);
        // Same instance, not just equal pixels: the view got the bitmap object kept in the memory
        // cache.
        assertSame(cached, ((BitmapDrawable) again.getDrawable()).getBitmap());
    }
}
