/*
 * Checks that ImageLoader's static load helpers do nothing while no loader is registered and, once
 * one is set with setInstance, forward to its loadImage with the cache, life and backend arguments
 * each helper supplies. The anonymous loader records every call as a string, so the test compares
 * arguments as text.
 */
package com.android.toolbox;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    final List<String> calls = new ArrayList<String>();

    @After
    public void unregister() {
        // Clearing the instance after each test keeps the recording loader from reaching other
        // tests.
        ImageLoader.setInstance(null);
    }

    @Test
    public void staticCallsGoToTheRegisteredLoader() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoader.load("a", view);
        // With no registered loader the call must neither throw nor record anything.
        assertEquals(0, calls.size());

        ImageLoader.setInstance(new ImageLoader() {
            @Override
            public void loadImage(String url, ImageView imageView, boolean isCache, boolean isLife, Object lifeTime,
                    BackendType[] backendTypes) {
                calls.add(url + " cache=" + isCache + " life=" + isLife + " backends=" + backendTypes.length);
            }

            @Override
            public void loadImageResource(int drawableId, ImageView imageView) {
            }

            @Override
            public void prefetchImage(Context context, String imageURL) {
            }
        });
        ImageLoader.load("a", view);
        ImageLoader.load("b", view, false, true, new Key[0]);
        ImageLoader.load("c", view, BackendType.WEB);
        ImageLoader.loadDirect("d", view);
        // load(url, view) defaults to cache true, life false and no backends; loadDirect turns the
        // cache off; passing BackendType.WEB yields an array of length 1.
        assertEquals("a cache=true life=false backends=0", calls.get(0));
        assertEquals("b cache=false life=true backends=0", calls.get(1));
        assertEquals("c cache=true life=false backends=1", calls.get(2));
        assertEquals("d cache=false life=false backends=0", calls.get(3));
    }
}
