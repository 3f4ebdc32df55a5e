/*
 * Loads remote images into ImageViews through a memory LruCache keyed by URL, a disk cache
 * directory and an Apache HttpClient, as one process-wide instance. init builds that instance and
 * registers it as the toolbox ImageLoader; getInstance returns null until then. displayImage,
 * displayImageForced and loadImage show a memory-cached bitmap at once, or call startDownload,
 * which attaches an ImageLoadTask to the view through an AsyncDrawable so a later request can find
 * and cancel it. loadBitmap serves the disk file or downloads it, decoding under a lock on the
 * shared BitmapFactory options and storing the result in the memory cache.
 */
package com.orange.vode.fr.vode.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.android.toolbox.BackendType;
import com.android.toolbox.ImageLoader;
import com.cytavex.tools.data.utils.FileUtils;
import com.cytavex.tools.security.utils.CUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class ImageManager implements ImageLoader {

    /**
     * Set once by init and never replaced; later init calls with other arguments are ignored.
     */
    private static ImageManager instance = null;
    private static final String TAG = ImageManager.class.getSimpleName();
    /**
     * Public switch for the verbose Log calls; warnings, errors and cache messages are logged
     * regardless.
     */
    public static boolean debug = false;

    private final int limit = 3;
    /**
     * Always ends in a slash, so cache file names are appended directly, as in cacheDir + name.
     */
    String cacheDir = null;

    /**
     * Read only by configureForDensity.
     */
    private boolean lowMemoryDevice = false;

    /**
     * Shared by every decode. loadBitmap sets inSampleSize to 3 or 1 inside synchronized(options)
     * before each decode, so a value chosen by configureForDensity holds only until the next disk
     * or network load.
     */
    private BitmapFactory.Options options;
    /**
     * Maps a drawable resource id to the Drawable loaded for it, filled lazily by setDefaultImage.
     */
    private HashMap defaultImages;
    private Context context;
    /**
     * Memory cache from URL to Bitmap; putInCache never replaces an existing entry.
     */
    private LruCache cache;

    /**
     * One client serves all downloads; its thread-safe connection manager lets several loader and
     * prefetch threads make requests at once.
     */
    private HttpClient httpClient;

    /**
     * @param directoryName cache folder used when the external cache dir is unavailable
     */
    private ImageManager(Context c, String directoryName, boolean lowMemoryDev) {

        this.context = c;
        this.defaultImages = new HashMap();
        lowMemoryDevice = lowMemoryDev;

        options = new BitmapFactory.Options();
        // Starts at full size; configureForDensity and loadBitmap change it later.
        options.inSampleSize = 1;

        // The heap limit in kilobytes divided by six sets the cache size: for example, a 96 MB
        // heap gives 98304 KB and a size of 16384.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 6;
        this.cache = new ImageLruCache(this, cacheSize);

        // Define the cache directory
        // On directory is pre-defined per app in externalDir/Android/data this
        // directory is removed by android when app is un-installed.
        if (Build.VERSION.SDK_INT >= 8) {
            // getExternalCacheDir is called by reflection. If it fails or returns null because
            // there is no external storage, getAbsolutePath throws, and the catch falls back to
            // the public external storage path.
            try {
                cacheDir = ((File) c
                        .getClass()
                        .getMethod("getExternalCacheDir", new Class<?>[0])
                        .invoke(c, new Object[0]))
                        .getAbsolutePath()
                        + "/cache/";
            } catch (Exception e) {
                e.printStackTrace();
                // Fallback form: <external storage>/<directoryName>/cache/.
                cacheDir = Environment.getExternalStorageDirectory()
                        .getAbsolutePath()
                        + "/"
                        + directoryName
                        + "/" + "cache/";
            }
        } else {
            cacheDir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + "/" + directoryName + "/" + "cache/";
        }

        // Create cache directory in storage card
        try {
            /** TODO: test with .truc instead of cache * */
            File dir = new File(cacheDir + "truc");
            // mkdirs on the child also creates cacheDir as its parent, which the disk writes in
            // loadBitmap need. Its result is not checked, so a failure shows up only later, as a
            // FileOutputStream error.
            dir.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ImageManager.debug) {
            Log.d(TAG, "[ImageManager] image dir is : " + cacheDir);
        }

        // Start the cache cleaner thread
        CacheCleaner cleaner = new CacheCleaner(this);
        // The cleaner thread is started once per instance, as soon as the cache directory is
        // known.
        cleaner.start();

        // build a http client and register http/https schemes
        SchemeRegistry schemeRegistry = new SchemeRegistry();

        // Schemes are registered after the registry is handed to the manager. The manager uses
        // that same registry object, and both entries are in place before the constructor returns,
        // and so before any request.
        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(
                new BasicHttpParams(), schemeRegistry);
        httpClient = new DefaultHttpClient(cm,
                new BasicHttpParams());
        // http on port 80 with plain sockets and https on 443 with the default SSL socket factory
        // are the only schemes registered.
        schemeRegistry.register(new Scheme("http",
                PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry
                .register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
    }

    /**
     * A BitmapDrawable gives back its own bitmap, not a copy. Any other drawable is drawn into a
     * new ARGB_8888 bitmap of its intrinsic size, which throws when a size is not positive, as for
     * a plain color; startDownload checks both sizes before calling.
     */
    public static Bitmap toBitmap(Drawable drawable) {

        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    /**
     * Standard decoding, the result is put in the memory cache.
     */
    @SuppressLint("NewApi")
    private Bitmap decodeStream(InputStream is, String url) {
        // Reads the shared options, so callers must hold the lock on options; both callers in
        // loadBitmap do.
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);

        // A stream that does not decode yields null, and LruCache.put rejects null with a
        // NullPointerException that reaches loadBitmap's catch blocks.
        putInCache(url, bitmap);
        return bitmap;
    }

    /**
     * Get the singleton.
     */
    public static ImageManager getInstance() {
        return ImageManager.instance;
    }

    /**
     * Static setter for instance
     */
    public static void init(Context context, String supplier,
                            Boolean lowMemoryDevice) {
        if (ImageManager.instance == null) {
            ImageManager.instance = new ImageManager(context, supplier,
                    lowMemoryDevice);
            // Registers the instance with the toolbox ImageLoader, only on the call that creates
            // it.
            ImageLoader.setInstance(ImageManager.instance);
        }
    }

    /**
     * Set the bitmap of an image view. The bitmap is added to a transition
     * drawable to allow for cross fading. The imageView must be visible for
     * this transition to happen.
     */
    @SuppressWarnings("deprecation")
    void setBitmap(ImageView imageView, Bitmap bitmap) {
        final Resources res = imageView.getResources();
        // Building the drawable with the view's Resources gives it that display's density, so it
        // is scaled like the view's other resources.
        Drawable dr = new BitmapDrawable(res, bitmap);
        setDrawable(imageView, dr);
    }

    /**
     * Set an drawable in an ImageView.
     */
    private void setDrawable(ImageView imageView, Drawable dr) {

        final Drawable oldDrawable = imageView.getDrawable();
        // Cross-fading needs a start picture; with none, the new drawable is set directly.
        if (oldDrawable != null) {
            Drawable[] array = {oldDrawable, dr};
            // on effectue une transition pour que ce soit joli
            final TransitionDrawable transitionDrawable = new TransitionDrawable(
                    array);

            // Cross-fade makes the old layer fade out while the new one fades in over 250 ms.
            // Without it, the old picture would stay visible behind transparent parts of the new
            // one.
            transitionDrawable.setCrossFadeEnabled(true);
            /*
             * Set the new transition drawable to the image view
             */
            imageView.setImageDrawable(transitionDrawable);
            transitionDrawable.startTransition(250);
        } else {
            imageView.setImageDrawable(dr);
        }
    }

    private void putInCache(String key, Bitmap bmp) {
        // The first bitmap stored for a URL wins. If a half-size decode was cached first, a later
        // full-size decode of the same URL is returned to its caller but not cached.
        if (getBitmapFromCache(key) == null) {
            this.cache.put(key, bmp);
            Log.i(TAG, "ImageManager - adding bitmap to LRU cache for url : "
                    + key);
        }
    }

    /**
     * Start the image download in a background thread so that it does not block
     * the UI Thread.
     */
    private void startDownload(String url, ImageView imageView,
                               boolean scaleIfSmall, boolean isForced) {
        // A null URL clears the view instead of starting a task.
        if (url == null) {
            imageView.setImageDrawable(null);
            return;
        }

        // False means this view already has a task for the same URL, so none is started. By this
        // point, any task for another URL has been cancelled.
        if (cancelPotentialDownload(url, imageView)) {
            ImageLoadTask tache = new ImageLoadTask(this, imageView,
                    System.currentTimeMillis(), scaleIfSmall, isForced);

            Drawable drawable = imageView.getDrawable();
            Bitmap oldBitmap = null;
            // The current picture is turned into a bitmap for the AsyncDrawable. Drawables without
            // a positive intrinsic size are skipped because toBitmap cannot size them.
            if (drawable != null && drawable.getIntrinsicWidth() > 0
                    && drawable.getIntrinsicHeight() > 0) {
                oldBitmap = ImageManager.toBitmap(drawable);
            }

            // The AsyncDrawable goes on the view before the task runs, since getLoaderTask finds
            // the view's task only through it.
            imageView.setImageDrawable(new AsyncDrawable(tache, this.context,
                    oldBitmap));
            try {
                // An exception while starting the task is only printed, and the AsyncDrawable
                // stays on the view.
                tache.execute(new String[]{url});
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Always returns false, so a cached bitmap is always used.
     */
    private boolean canUseBitmap(Bitmap bitmap, ImageView imageView) {
        // FIXME: utile ? sur quel telephone ??
        return false;
    }

    /*
     * Get the loading task attached to the ImageView through its AsyncDrawable
     */
    static ImageLoadTask getLoaderTask(ImageView imageView) {
        // A null view, no drawable, or any drawable other than an AsyncDrawable all mean no
        // pending task. Once the view shows a plain bitmap, its task can no longer be found or
        // cancelled.
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }
        return null;
    }

    private static boolean cancelPotentialDownload(String url,
                                                   ImageView imageView) {
        // Returns true when a new download may start. Example: a view loading A that is asked for
        // B cancels A and returns true; asked for A again, it returns false and A keeps running. A
        // task whose url is null is always cancelled.
        ImageLoadTask taskTelechargementImage = getLoaderTask(imageView);

        if (taskTelechargementImage != null) {
            String bitmapUrl = taskTelechargementImage.url;
            if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
                taskTelechargementImage.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Get the bitmap from cache if available
     */
    public Bitmap getBitmapFromCache(String key) {
        // Returns null on a miss; a hit also marks the entry as most recently used.
        return (Bitmap) this.cache.get(key);
    }

    /**
     * Load the bitmap from the disk cache or remote URL.
     */
    Bitmap loadBitmap(String url, boolean scaleIfSmall) {
        InputStream in = null;
        Bitmap bitmap = null;

        // First look in the disk cache.
        String name = CUtils.a(url);
        // The disk file name is CUtils.a of the URL, and the same name is used when a download is
        // saved below.
        if (FileUtils.exists2(this.cacheDir + name)) {
            try {
                in = new FileInputStream(new File(this.cacheDir + name));
                // The lock keeps two threads from changing inSampleSize between each other's set
                // and decode.
                synchronized (this.options) {
                    if (scaleIfSmall) {
                        new BitmapFactory.Options();
                        // BitmapFactory rounds a sample size down to a power of two, so 3 acts as
                        // 2: a 900x600 file decodes to 450x300, a quarter of the pixels.
                        this.options.inSampleSize = 3;
                        bitmap = decodeStream(in, url);
                    } else {
                        this.options.inSampleSize = 1;
                        bitmap = decodeStream(in, url);
                    }
                }

                return bitmap;
            } catch (java.lang.OutOfMemoryError ex) {
                // TODO: faire un gc ? un clear du cache ?
                // les 2 ??
                // pas par défaut
                ex.printStackTrace();
                // Out of memory empties the whole memory cache, then the method falls through to
                // download the image again.
                clearCache();
            } catch (Exception ex) {
                // Any other failure, including a file that does not decode, also falls through to
                // the network download, which overwrites the file.
                ex.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        HttpGet get = null;
        try {
            get = new HttpGet(url);
            HttpResponse response = this.httpClient
                    .execute(get);

            int statusLine = response.getStatusLine()
                    .getStatusCode();
            // Only status 200 is read as an image; any other status has its body drained and
            // yields null.
            if (statusLine == 200) {
                HttpEntity entity = response.getEntity();

                // With no entity, nothing is written, and the method ends at the final return with
                // a null bitmap.
                if (entity != null) {
                    Log.d(TAG, "TRACIMGDWNLD " + url);

                    InputStream myStream = null;
                    FileOutputStream fos = new FileOutputStream(this.cacheDir
                            + name);
                    byte[] data = new byte[1024];
                    int count;

                    try {
                        myStream = entity.getContent();
                        // Copies the body to the disk file in 1024-byte chunks until read returns
                        // -1 at end of stream.
                        while ((count = myStream.read(data, 0, 1024)) > 0) {
                            fos.write(data, 0, count);
                        }
                        // The file is closed before it is reopened for decoding, and fos is nulled
                        // so the finally block does not close it twice.
                        fos.close();
                        fos = null;

                        // Re-open it
                        InputStream decodeIn = new FileInputStream(
                                this.cacheDir + name);
                        try {
                            synchronized (this.options) {
                                if (scaleIfSmall) {
                                    new BitmapFactory.Options();
                                    this.options.inSampleSize = 3;
                                    bitmap = decodeStream(decodeIn, url);

                                } else {
                                    this.options.inSampleSize = 1;
                                    bitmap = decodeStream(decodeIn, url);

                                }
                            }
                        } finally {
                            decodeIn.close();
                        }

                        return bitmap;
                    } catch (java.lang.OutOfMemoryError ex) {
                        // TODO: faire un gc ? un clear du cache ?
                        // les 2 ??
                        // pas par défaut
                        ex.printStackTrace();
                        // Out of memory empties the memory cache and returns the bitmap, which is
                        // null if decoding had not finished. The saved file stays on disk for the
                        // disk branch of a later call.
                        clearCache();
                        return bitmap;
                    } catch (Exception ex) {
                        // A failure while copying returns null and can leave a partial file under
                        // the cache name, which a later call tries first.
                        ex.printStackTrace();
                        return bitmap;
                    } finally {
                        if (myStream != null) {
                            myStream.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                        // consumeContent releases the entity so its connection can go back to the
                        // manager's pool; the outer finally then aborts the request as well.
                        entity.consumeContent();
                        // bitmap can be null
                    }
                }
            } else {
                if (ImageManager.debug) {
                    Log.w("ImageDownloader", "Error " + statusLine
                            + " while retrieving bitmap from " + url);
                }
                Header[] headers = response.getAllHeaders();
                if (headers != null) {
                    if (ImageManager.debug) {
                        Log.i(TAG, "we have headers in the response");
                    }
                    for (int i = 0; i < headers.length; i++) {
                        if (ImageManager.debug) {
                            Log.i(TAG, "header name : " + headers[i].getName()
                                    + "   value : " + headers[i].getValue());
                        }
                    }
                }

                // The error body is read to its end so the response is fully consumed; its text is
                // logged only in debug mode.
                InputStream inputStream = response.getEntity().getContent();
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        inputStream));
                String line;
                StringBuilder responseBody = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    responseBody.append(line);
                }
                br.close();

                if (ImageManager.debug)
                    Log.d(TAG, "responseBody " + responseBody);

                if (get != null) {
                    get.abort();
                }
            }
        } catch (
                java.io.InterruptedIOException e
                )

        {
            // a timeout probably happened, no big deal
            Log.w(TAG,
                    "InterruptedIOException capture... we probably got a timeout");
            // InterruptedIOException covers socket timeouts. This catch must come before the
            // IOException one, because Java rejects a subclass catch placed after its superclass.
            return null;
        } catch (
                IllegalStateException e
                )

        {
            if (get != null) {
                get.abort();
            }
            Log.w(TAG, "Incorrect URL: " + url);
            return null;
        } catch (
                IOException e
                )

        {
            if (get != null) {
                get.abort();
            }
            Log.w(TAG, "I/O error while retrieving bitmap from " + url, e);
            return null;
        } catch (
                Exception e
                )

        {
            // Anything else, such as an IllegalArgumentException from HttpGet for a malformed URL,
            // is logged and returns null.
            Log.w(TAG, "Error while retrieving bitmap from " + url, e);
            return null;
        } finally

        {
            // Runs on every path, including the successful returns, so each request is aborted
            // once its handling ends.
            if (get != null) {
                get.abort();
            }
        }

        // Reached only for a status other than 200, or a 200 with no entity, so the value here is
        // null.
        return bitmap;
    }

    /**
     * Set the default image. This will be displayed until the image is loaded.
     * Default image is fetched from resources, defaultImages
     * <p/>
     * code NOT Thread safe
     *
     * @param resourceId The drawable resource id to use
     */
    public void setDefaultImage(int resourceId, ImageView imageView) {
        // Each resource is loaded once; every later view asking for the same id gets the same
        // Drawable instance.
        if (!this.defaultImages.containsKey(resourceId)) {
            Drawable draw = this.context.getResources().getDrawable(resourceId);
            this.defaultImages.put(resourceId, draw);
        }
        Drawable defaultDrawable = (Drawable) this.defaultImages
                .get(resourceId);
        if (ImageManager.debug) {
            Log.e(TAG, "PickupDefaultImage for " + resourceId + " : "
                    + defaultDrawable);
        }
        // Replacing the drawable also removes any AsyncDrawable, so a download still running for
        // this view can no longer be found through getLoaderTask.
        imageView.setImageDrawable(defaultDrawable);
    }

    /**
     * Use a bigger sample size on low memory devices with a low density screen.
     */
    public void configureForDensity(DisplayMetrics metrics) {

        if (ImageManager.debug) {
            Log.i(TAG, "setBitmapOption");
            Log.i(TAG, "metrics.densityDpi " + metrics.densityDpi);
            Log.i(TAG, "DisplayMetrics.DENSITY_MEDIUM "
                    + DisplayMetrics.DENSITY_MEDIUM);
            Log.i(TAG, "mIsLowMemoryDevice " + this.lowMemoryDevice);
        }

        // Only at DENSITY_HIGH (240 dpi) or below, on a low-memory device, is the sample size
        // raised to 3; at 320 dpi it stays as it was. Nothing here sets it back to 1.
        if (metrics.densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            if (this.lowMemoryDevice) {
                // low memory smartphones or tabs
                this.options.inSampleSize = 3;
            }
        }

        if (ImageManager.debug) {
            Log.i(TAG, "mOption.inSampleSize " + this.options.inSampleSize);
        }
    }

    /**
     * Simpler way to download and set the new image. Use as a simple one way
     * call.
     */
    public void displayImage(String url, ImageView imageView) {
        if (ImageManager.debug) {
            Log.i(TAG, "LruCache size " + this.cache.size());
        }
        Bitmap bitmap = getBitmapFromCache(url);
        // canUseBitmap always returns false, so any memory cache hit is shown.
        if (bitmap != null && !canUseBitmap(bitmap, imageView)) {
            // The result is ignored. The call only stops a task loading another URL into this
            // view; a task already loading this same URL keeps running.
            cancelPotentialDownload(url, imageView);
            imageView.setImageBitmap(bitmap);

        } else {
            // On a miss, the download starts with scaleIfSmall true and isForced false.
            startDownload(url, imageView, true, false);
        }

    }

    /**
     * empty the cache
     */
    public void clearCache() {
        Log.e(TAG, "ImageManager - clearCache");
        this.cache.evictAll();
    }

    public void displayImageForced(String url, ImageView imageView) {
        // A memory cache hit is shown here as well; forcing changes only the isForced flag given
        // to the task on a miss.
        Bitmap bitmap = getBitmapFromCache(url);

        if (bitmap != null && !canUseBitmap(bitmap, imageView)) {
            cancelPotentialDownload(url, imageView);
            imageView.setImageBitmap(bitmap);

        } else {
            startDownload(url, imageView, true, true);
        }
    }

    /**
     * The toolbox ImageLoader calls: a cached load shows the memory cache's bitmap when there is
     * one, an uncached one downloads again.
     */
    @Override
    public void loadImage(String imageUrl, ImageView imageView, boolean isCache, boolean isLife, Object lifeTime,
                          BackendType[] backendTypes) {
        // isCache picks between the two display paths, and both consult the memory cache first.
        if (isCache) {
            displayImage(imageUrl, imageView);
        } else {
            displayImageForced(imageUrl, imageView);
        }
    }

    @Override
    public void loadImageResource(int drawableId, ImageView imageView) {
        setDefaultImage(drawableId, imageView);
    }

    /**
     * Fills the disk and memory caches with the image, off the UI thread.
     */
    @Override
    public void prefetchImage(Context context, final String imageURL) {
        // Each call starts its own thread. The cache check and the load are not atomic, so two
        // prefetches of one URL may both download, and putInCache keeps the first bitmap.
        new Thread() {
            @Override
            public void run() {
                if (getBitmapFromCache(imageURL) == null) {
                    // scaleIfSmall false decodes at sample size 1, and the full-size result goes
                    // into the memory cache; the returned bitmap itself is not used.
                    loadBitmap(imageURL, false);
                }
            }
        }.start();
    }
}
