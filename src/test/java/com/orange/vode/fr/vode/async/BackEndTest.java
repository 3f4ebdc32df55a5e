package com.orange.vode.fr.vode.async;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.orange.authentication.manager.OLAuthenticationManager;
import com.orange.vode.fr.vode.auth.SessionManager;
import com.orange.vode.fr.vode.image.OfferRegistry;
import com.orange.vode.fr.vode.image.PlaybackSession;
import com.orange.vode.fr.vode.model.ContentStore;
import com.orange.vode.fr.vode.utils.VodeUrls;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import vodserver.VodServer;

/**
 * Starts the stand-in back end, points VodeUrls.vodBaseUrl at it and loads its config through
 * ConfigLoadTask, as the splash screen does; inits the session and CatalogCache as the app start
 * does.
 */
public abstract class BackEndTest {
    protected VodServer server;
    protected Context context;

    @Before
    public void startBackEnd() throws Exception {
        forget(CatalogCache.class, ContentStore.class, OfferRegistry.class, PlaybackSession.class, SessionManager.class);
        context = RuntimeEnvironment.getApplication();
        SessionManager.getInstance().init(context);
        server = new VodServer().start(0);
        VodeUrls.vodBaseUrl = server.getBaseUrl();
        final boolean[] done = new boolean[1];
        new ConfigLoadTask(context, new ConfigCallback() {
            public void onSuccess() {
                done[0] = true;
            }

            public void onFailure() {
            }
        }).execute();
        waitFor(() -> done[0]);
        CatalogCache.init(context);
    }

    @After
    public void stopBackEnd() {
        // The session listens to the sign-in library, which outlives the test.
        OLAuthenticationManager.getInstance().removeListener(SessionManager.getInstance());
        server.stop();
    }

    /** Hands the listener to start, which starts a job with it, and gives the listener back. */
    protected static <T> T with(T listener, java.util.function.Consumer<T> start) {
        start.accept(listener);
        return listener;
    }

    /** Drops the shared instances, as a new run of the app would not have them. */
    public static void forget(Class<?>... singletons) throws Exception {
        for (Class<?> singleton : singletons) {
            java.lang.reflect.Field field = singleton.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Runs the main looper, where the tasks deliver their results, until done answers true. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
