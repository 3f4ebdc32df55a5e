/*
 * Runs a singleton queue of offline media downloads, where each DownloadItem moves through steps:
 * a play request, a manifest, playlist or header fetch, the media itself (a slice plus a main
 * file, or many segments) and a license. advanceDownload is the central step function. submitStep
 * runs it on the executor, and it fires one request per missing piece, recording most of them as a
 * PendingRequest keyed by request id in pendingRequests or pendingPlayRequests. The static
 * onRequest* methods route each progress, completion, failure or redirect by its RequestType to a
 * processing method, which sets item flags and calls submitStep again, so a download moves forward
 * one finished request at a time. Failures go through addFailure, which counts them per step and
 * turns the third into an error that parks the item in WAITING. setState keeps activeDownloads in
 * line with queue states and notifies listeners; initialize must run before getInstance returns
 * anything but null.
 */
package com.cytavex.hss;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cytavex.hss.listener.DownloadEventListener;
import com.cytavex.hss.listener.TimeFormatter;
import com.cytavex.hss.receivers.SDCardReceiver;
import com.cytavex.hss.receivers.WifiStateReceiver;
import com.cytavex.hss.state.DownloadState;
import com.cytavex.hss.state.ProgressStatus;
import com.cytavex.hss.state.TaggedValue;
import com.cytavex.hss.utils.Base64Utils;
import com.cytavex.hss.utils.SpeedTracker;
import com.cytavex.tools.data.utils.FileUtils;
import com.cytavex.tools.network.Downloader;
import com.cytavex.tools.network.errors.DownloadError;
import com.cytavex.tools.network.listeners.ResponseListener;
import com.cytavex.tools.network.listeners.ProgressListener;
import com.cytavex.tools.network.listeners.RedirectListener;
import com.cytavex.tools.security.CryptoManager;
import com.cytavex.tools.security.utils.CUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import com.cytavex.hss.error.ErrorInfo;

public class HSSDownloadManager
{
    /**
     * Number of failures of one step, counted per key in the item's packed counters, at which
     * addFailure stops retrying and applies the error; advanceDownload also skips any step whose
     * counter has reached it.
     */
    private static final int COUNTER_ERROR_PAUSE = 3;
    
    /**
     * Set once by initialize; getInstance returns null until then.
     */
    private static HSSDownloadManager instance = null;
    private static final String TAG = "HSSDownloadManager";
    
    /**
     * All known downloads keyed by id. It stays null until loadDownloads replaces it with the
     * deserialized map or an empty one, and getDownload, getAllDownloads and saveDownloads read it
     * without a null check.
     */
    private HashMap<Long, DownloadItem> downloads = null;
    /**
     * Downloader requests keyed by the id enqueue returns. Each PendingRequest carries the item,
     * the RequestType and a payload that the response handlers switch on. Writers hold this map's
     * monitor around both enqueue and put, so the id is recorded under the same lock that issued
     * it. interruptDownload cancels and removes every entry whose item is being stopped.
     */
    HashMap<Integer, PendingRequest> pendingRequests = new HashMap<Integer, PendingRequest>();
    /**
     * Same role as pendingRequests for play and replay requests sent through the HssRequestManager
     * play client; interruptDownload removes these entries but does not cancel them.
     */
    HashMap<Integer, PendingRequest> pendingPlayRequests = new HashMap<Integer, PendingRequest>();
    /**
     * Downloads currently being stepped. setState adds on RUNNING and removes on DONE,
     * interruptDownload removes, and advanceDownload drops any step for an item not in this list.
     * Guarded by its own monitor, and readers work on copies.
     */
    List<DownloadItem> activeDownloads = new ArrayList<DownloadItem>();
    /**
     * Used as a set: key and value are the same listener. getListeners copies the values under the
     * lock, so notification loops run without holding it.
     */
    private HashMap<DownloadEventListener, DownloadEventListener> listeners = new HashMap<DownloadEventListener, DownloadEventListener>();
    /**
     * Listeners given the raw license bytes after a successful verification in
     * processLicenseResponse; copied under lock before being called.
     */
    private HashMap<DownloadDataListener, DownloadDataListener> licenseListeners = new HashMap<DownloadDataListener, DownloadDataListener>();
    
    /**
     * Reentrancy guard for saveDownloads; being static, it is shared by every instance.
     */
    static boolean saving = false;
    /**
     * Start time of the last saveDownloads call; scheduleNotify sends message 106 at once when
     * more than 2000 ms have passed since, else after 1000 ms.
     */
    static long lastSaveTime = 0;
    /**
     * Keeps launchDownloads from running two passes at once; set under the manager's monitor.
     */
    static boolean launching = false;
    /**
     * Looper thread started by the constructor, which waits on this thread's monitor before using
     * handler. getAllDownloads does not sleep when called from this thread, so the thread cannot
     * block waiting on itself.
     */
    Thread downloadThread = null;    
    Handler handler = null;
    
    /**
     * Per-download speed samples keyed by the download id cast to int; reset when a download
     * enters RUNNING or its main file request starts.
     */
    SpeedTracker speedMeter = new SpeedTracker();
    
    private HssRequestManager playClient = null;
    /**
     * Shared Downloader for manifests, headers, slices, main files, segments and license
     * challenges; requestCallback receives its response, progress and redirect events.
     */
    private Downloader requestQueue = null;
    private SecurityManager serviceConfig = null;
    private HSSLibraryManager libraryManager = null;
    HSSAgent agent = null;
    Context context = null;
    /**
     * Long written after the downloads map in the persisted blob and read back by loadDownloads;
     * reset to 0 when nothing could be loaded.
     */
    private long storedTimestamp = 0;
    private StatsManager eventTracker = null;
    private boolean activated = true;
    /**
     * Set by markDownloadsLoaded. Until then saveDownloads, scheduleDelete, launchDownloads,
     * refreshAll and checkFileErrors do nothing, and getAllDownloads waits on any thread but the
     * download thread.
     */
    boolean downloadsLoaded = false;
    /**
     * Optional source of a replacement URL or license data for downloads without a getUserAgent()
     * token; every use is guarded by a null check.
     */
    private TimeFormatter resumeStore = null;
    /**
     * Per-download queue of segments still to fetch, built by computeSegmentList. The enabled
     * field of each SessionInfo marks a request in flight; response handlers and interruptDownload
     * change it under this map's monitor.
     */
    HashMap<Long, ArrayList<SessionInfo>> pendingSegments = new HashMap<Long, ArrayList<SessionInfo>>();
    /**
     * One DownloadOptions per download id, created on the first segment request and reused for
     * every later segment of that download.
     */
    private HashMap<Long, DownloadOptions> segmentRequests = new HashMap<Long, DownloadOptions>();
    /**
     * Cap on segment requests per downloadSegments pass, counting entries already in flight as
     * well as new ones.
     */
    private int maxSegmentsPerBatch = 6;
    /**
     * Constraint mask used when an item's own constraints are 0; the constructor overwrites this
     * initial value from the agent params.
     */
    private int defaultConstraints = 8;
    
    /**
     * Runs every step and queue-check runnable. With an unbounded LinkedBlockingQueue a
     * ThreadPoolExecutor never grows past its core size, so tasks run one at a time on a single
     * worker in submission order, whatever the maximum of 5.
     */
    ThreadPoolExecutor executor = null;
    
    /**
     * Order used to sort the copies returned by getAllDownloads and the lists derived from it.
     */
    private Comparator<DownloadItem> comparator = new DownloadComparator(this);
    /**
     * Registered with SecurityManager in the constructor, and again in advanceDownload before
     * credentials are requested.
     */
    private SecurityCheckHandler serviceCallback = new SecurityCheckHandler(this);
    /**
     * Registered with the library manager when requestLicense finds that its libraries are not all
     * present.
     */
    private CertificateEventHandler certificateCallback = new CertificateEventHandler(this);
    /**
     * Receives responses of the play client.
     */
    private ResponseCallback playCallback = new ResponseCallback(this);
    /**
     * Registered with the Downloader as response, progress and redirect listener, so one object
     * receives all three kinds of event.
     */
    private RequestListener requestCallback = new RequestListener(this);
    
    /**
     * Wires the manager to the shared request, security, stats and library singletons, builds the
     * executor, then starts the looper thread and blocks until it notifies. handler is used only
     * after that wait, and message 102 is the last action of construction.
     */
    private HSSDownloadManager(Context app, HSSAgent agent)
    {
        this.context = app;
               
        this.agent = agent;
        this.requestQueue = Downloader.getInstance();
        requestQueue.addListener((ResponseListener) this.requestCallback);
        requestQueue.addProgressListener((ProgressListener) this.requestCallback);
        requestQueue.addRedirectListener((RedirectListener) this.requestCallback);
        
        this.playClient = HssRequestManager.getInstance();
        this.playClient.addListener(this.playCallback);
                
        this.serviceConfig = SecurityManager.getInstance();
        this.eventTracker = StatsManager.getInstance();
        
        // load the library manager
        this.libraryManager = HSSLibraryManager.getInstance();          
        
        // Replaces the initial mask of 8 with the agent's configured default.
        defaultConstraints = agent.getParams().defaultConstraints;
        
        executor = new ThreadPoolExecutor(1, 5, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        
        this.serviceConfig.addListener(this.serviceCallback);
        
        // wait till the thread has created its handler
        downloadThread = new DownloadLooperThread(this, "HSS Downloads Thread");
        downloadThread.setDaemon(true);
        // Starting and waiting inside one synchronized block means the new thread cannot notify
        // before wait is entered, because it needs this same monitor to call notify.
        synchronized(downloadThread)
        {
            try
            {
                downloadThread.start();
                downloadThread.wait();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        
        // Queued once setup is complete, so it is handled on the looper thread after the
        // constructor returns.
        this.handler.sendEmptyMessage(102);
    }

    
    
    
    
    /**
     * Naive search that returns the first index where sub occurs in data, or -1; an empty sub
     * gives -1 rather than 0. Example: data {1,2,3,2,3} and sub {2,3} give limit 3; i=0 fails at
     * the first byte and i=1 matches both, so the result is 1.
     */
    private static int indexOfBytes(byte[] data, byte[] sub)
    {
        int result = -1;
        
        if (sub.length != 0)
        {
            // If sub is longer than data, limit is negative and the loop never runs, so the result
            // is -1.
            int limit = data.length - sub.length;
            for (int i = 0;i<=limit ; i++)
            {
                int compare = 0;
                for (compare = 0; compare< sub.length; compare++)
                {
                    if (sub[compare] != data[i + compare])
                        break;
                }
                // compare reaches sub.length only when the inner loop finished without a mismatch.
                if (compare == sub.length)
                {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }
    
    
    /**
     * Joins two path parts with exactly one slash unless p1 already ends in one, and returns null
     * if either part is null. Example: ("/d/", "m") and ("/d", "m") both give "/d/m". An empty p1
     * makes charAt throw.
     */
    static String joinPath(String p1, String p2)
    {
        if ((p1 != null) && (p2 != null))
        {
            if (p1.charAt(p1.length() -1) == '/')
                return p1 + p2;
            else
                return p1 +"/"+ p2;
        }
        else
            return null;
    }
    
    
    
    
    /**
     * Creates each candidate folder if needed and returns the one with the most available space
     * according to CUtils.getAvailable. Ties keep the earlier folder because the test is strictly
     * greater. The result is null for a null or empty list, or when no folder reports more than 0
     * bytes.
     */
    private static String pickStorageFolder(List<String> folders)
    {
        long maxFreeSpace = 0;
        int maxIndex = -1;
        String result = null;        
        if (folders != null)
        {
            
            for (int i = 0; i<folders.size(); i++)
            {
                String candidate = folders.get(i);
                try
                {
                    // create folder if necessary
                    File path = new File(candidate);
                    if (!path.exists())
                        path.mkdirs();
                    long space = CUtils.getAvailable(candidate);
                    if (space > maxFreeSpace)
                    {
                        maxFreeSpace = space;
                        maxIndex = i;
                    }
                }
                catch (Exception e)
                {
                    // A candidate that throws is skipped and the remaining ones are still
                    // compared.
                    e.printStackTrace();
                }
            }
            
            if (maxIndex >= 0)
            {
                result = folders.get(maxIndex);
            }
        }
        return result;
    }
    
    
    
    
    /**
     * Creates the singleton on the first call only; later calls are ignored, even with a different
     * context or agent.
     */
    static void initialize(Context ctx, HSSAgent agent)
    {
        if (instance == null)
        {
            instance = new HSSDownloadManager(ctx, agent);
        }
    }


    // a request of the downloader has started
    static void onRequestStarted(HSSDownloadManager manager, PendingRequest request)
    {
        // Only main file requests reset the meter here; segmented downloads feed it from
        // downloadSegments instead.
        if (request.type == RequestType.RequestTypeMainFile)
        {
            manager.speedMeter.resetSamples((int) request.callback.getDownloadId());
        }
    }


    // progress of a request of the downloader
    static void onRequestProgress(HSSDownloadManager manager, PendingRequest request, long downloaded, long total)
    {
        DownloadItem item = request.callback;
        if (request.type == RequestType.RequestTypeMainFile)
        {
            item.setDownloadedBytes(downloaded);
            // The total reported by the response is taken only when none is known yet, for example
            // from the sizes line of the play response.
            if (item.getTotalBytes() == 0)
                item.setTotalBytes(total);
            manager.speedMeter.addSample((int) item.getDownloadId(), downloaded, total);
            item.setSpeed(manager.speedMeter.getSpeed((int) item.getDownloadId()));
            // Percent is downloaded over total times 100, done in double arithmetic, so a total of
            // 0 yields infinity or NaN rather than an exception.
            item.setProgress(100.0 * downloaded / total);
            
            boolean checkProtection;
            synchronized (item)
            {
                // The header probe runs once per item, only after more than 512000 bytes (the
                // amount read back below) are on disk. It is skipped for sliced downloads (flag 2)
                // and once done (flag 1024), and runtime flag 8, set under the item lock, stops
                // two progress callbacks from both starting it.
                if (!item.hasFlag(2L) && !item.hasFlag(1024L) && (downloaded > 512000L) && !item.hasRuntimeFlag(8L))
                {
                    item.addRuntimeFlag(8L);
                    checkProtection = true;
                }
                else
                    checkProtection = false;
            }
            
            // look for a DRM header in the first bytes of the main file
            if (checkProtection)
            {
                // Reads the first 512000 bytes of the main file and searches them for a header. A
                // hit sets visibility 2 and flag 2048, which makes advanceDownload request a
                // license.
                if (extractDrmHeader(Base64Utils.readFileBytes(manager.mainFilePath(item), 512000)) != null)
                {
                    item.setVisibility(2);
                    item.addFlag(2048L);
                }
                // Flag 1024 is set whether or not a header was found, so the probe is not
                // repeated, and runtime flag 8 is released.
                item.addFlag(1024L);
                item.removeRuntimeFlag(8L);
            }
            
            for (DownloadEventListener listener : manager.getListeners())
                listener.onProgress(item, downloaded, total, 100.0 * downloaded / total);
        }
    }


    // a request of the downloader has failed
    static void onRequestFailed(HSSDownloadManager manager, PendingRequest request, ErrorInfo error)
    {
        HSSLogger.debug(TAG, "handle request error for download "+ request.callback.getDownloadId());
        DownloadItem item = request.callback;
        int errorCode;
        // Only errors of type 0 carry a DownloadError ordinal in code: file I/O maps to 3, lack of
        // space to 2, anything else to 1. An ordinal out of range throws inside the try and also
        // gives 1.
        if ((error != null) && (error.type == 0))
        {
            try
            {
                switch (DownloadError.values()[error.code])
                {
                    case FILE_IO_ERROR:
                        errorCode = 3;
                        break;
                    case NOT_ENOUGH_SPACE_ERROR:
                        errorCode = 2;
                        break;
                    default:
                        errorCode = 1;
                        break;
                }
            }
            catch (Exception e)
            {
                errorCode = 1;
            }
        }
        else
            errorCode = 1;
        
        // Each request type is charged to its own counter key in addFailure: slice 0, main file 4,
        // license and key 8, play 12, playlist 16, segment 20. Segment, license and key failures
        // report code 1 whatever the mapped code was.
        switch (request.type)
        {
            case RequestTypePlaylist:
                manager.addFailure(item, 16L, errorCode, error);
                break;
            case RequestTypePlay:
                manager.addFailure(item, 12L, errorCode, error);
                break;
            case RequestTypeSlice:
                manager.addFailure(item, 0L, errorCode, error);
                break;
            case RequestTypeMainFile:
                // A main-file request that ran for more than 15 seconds first clears its counter,
                // so only failures that come quickly after each other reach COUNTER_ERROR_PAUSE.
                // Example: two failures after 2 s each count 2, but a third after 20 s clears the
                // count and then counts 1.
                if (System.currentTimeMillis() - request.timestamp > 15000L)
                    item.clearPackedCounter(4L);
                manager.addFailure(item, 4L, errorCode, error);
                break;
            case RequestTypeSegment:
                // enabled is cleared under the pendingSegments lock so a later downloadSegments
                // pass sends this segment again.
                synchronized (manager.pendingSegments)
                {
                    ((SessionInfo) request.payload).enabled = false;
                }
                if (System.currentTimeMillis() - request.timestamp > 15000L)
                    item.clearPackedCounter(20L);
                manager.addFailure(item, 20L, 1, error);
                break;
            case RequestTypeLicense:
            case RequestTypeHLSKey:
                manager.addFailure(item, 8L, 1, error);
                break;
            default:
                // Any RequestType not listed here throws, so a new type must be mapped to a
                // counter key.
                throw new AssertionError("Did not handle all error cases");
        }
    }


    // a request of the downloader has completed
    static void onRequestCompleted(HSSDownloadManager manager, PendingRequest request, byte[] data, String path, Header[] headers)
    {
        HSSLogger.debug(TAG, "handle request complete for download "+ request.callback.getDownloadId());
        DownloadItem item = request.callback;
        switch (request.type)
        {
            case RequestTypePlaylist:
                // getErrorCount() holds the stream kind set by detectStreamType from the URL: 1
                // for .m3u8, 2 for .ism/, 4 for .mpd, 3 otherwise. Each kind has its own
                // processing method.
                switch (item.getErrorCount())
                {
                    case 1:
                        // The payload is the index of the track whose playlist was requested;
                        // index 0 is the master URL.
                        manager.processHlsPlaylist(item, data, ((Integer) request.payload).intValue());
                        break;
                    case 2:
                        manager.processSmoothManifest(item, data);
                        break;
                    case 3:
                        manager.processHeaders(item, headers);
                        break;
                    case 4:
                        manager.processDashManifest(item, data);
                        break;
                    default:
                        break;
                }
                break;
                
            case RequestTypePlay:
                HSSLogger.debug(TAG, "process play or replay");
                try
                {
                    String[] lines = new String(data).split("\n");
                    if ((lines.length > 0) && "ok".equalsIgnoreCase(lines[0]))
                    {
                        if (lines.length > 1)
                        {
                            item.setUrl(lines[1]);
                            // Flag 32 is cleared only for a non-empty URL, so advanceDownload
                            // keeps asking for a fresh one otherwise.
                            if (!TextUtils.isEmpty(item.getUrl()))
                                item.removeFlag(32L);
                        }
                        if (lines.length > 2)
                        {
                            item.setSliceUrl(lines[2]);
                            // A non-empty slice URL puts the item in slice mode: flag 2 is set and
                            // flag 8, which makes the slice step ask for a new URL first, is
                            // cleared.
                            if (!TextUtils.isEmpty(item.getSliceUrl()))
                            {
                                item.removeFlag(8L);
                                item.addFlag(2L);
                            }
                        }
                        // Runs after the URLs are stored, so the kind is chosen from the new URL
                        // and the current flag 2.
                        detectStreamType(item);
                        if (lines.length > 4)
                        {
                            item.setLicenseData(lines[4]);
                            if (!TextUtils.isEmpty(item.getLicenseData()))
                                item.removeFlag(4096L);
                        }
                        if (lines.length > 5)
                            item.setCustomData(lines[5]);
                        if (lines.length > 6)
                            item.setContentType(lines[6]);
                        if (lines.length > 7)
                            item.setFormat(lines[7]);
                        if (lines.length > 9)
                        {
                            String[] sizes = lines[9].split(";");
                            if ((sizes != null) && (sizes.length > 0))
                            {
                                try
                                {
                                    // An unparsable size is ignored and the earlier total is kept.
                                    item.setTotalBytes(Long.parseLong(sizes[0]));
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        }
                        // Flag 1 marks the play step as done, so the next advanceDownload skips
                        // initialization; clearing runtime flag 1 lets a later play or replay
                        // request go out.
                        item.addFlag(1L);
                        item.removeRuntimeFlag(1L);
                        manager.submitStep(item);
                    }
                    else if (lines.length > 0)
                    {
                        // Any non-ok first line is a play failure with error 6. An E followed by a
                        // decimal number gives that number as the detail, for example E403 gives
                        // 403; anything else gives 0.
                        int code = 0;
                        if (lines.length > 0)
                        {
                            if (lines[0].startsWith("E"))
                            {
                                try
                                {
                                    code = Integer.parseInt(lines[0].substring(1), 10);
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            manager.addFailure(item, 12L, 6, Integer.valueOf(code));
                        }
                        else
                            manager.addFailure(item, 12L, 7, "No response from server");
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // A parse failure, such as null data, counts as a play failure with error 7
                    // and the exception message.
                    manager.addFailure(item, 12L, 7, "wrong format of play from server: "+ e.getMessage());
                }
                break;
                
            case RequestTypeSlice:
            {
                HSSLogger.debug(TAG, "process slice for download "+ item.getDownloadId() +" at path "+ path);
                boolean checkProtection = false;
                // The slice arrives as an encrypted file at path and is deciphered with the
                // SecurityManager key and IV. A null result deletes the file and counts a slice
                // failure with error 9.
                byte[] slice = decryptFile(path);
                if (slice == null)
                {
                    HSSLogger.error(TAG, "could not get slice data at path "+ path);
                    try
                    {
                        new File(path).delete();
                    }
                    catch (Exception e)
                    {
                    }
                    manager.addFailure(item, 0L, 9, "Invalid slice received");
                    break;
                }
                HSSLogger.debug(TAG, "will check if protection was checked : "+ item.hasFlag(1024L) +" and current "+ item.hasRuntimeFlag(8L));
                // Same once-only guard as the main-file probe, but without a size threshold since
                // the whole slice is available.
                synchronized (item)
                {
                    if (!item.hasFlag(1024L) && !item.hasRuntimeFlag(8L))
                    {
                        item.addRuntimeFlag(8L);
                        checkProtection = true;
                    }
                }
                // Flag 4 marks the slice as received and runtime flag 2 releases the in-flight
                // slice request.
                item.addFlag(4L);
                item.removeRuntimeFlag(2L);
                if (checkProtection)
                {
                    HSSLogger.debug(TAG, "check download "+ item.getDownloadId() +" piece for DRM header");
                    if (extractDrmHeader(slice) != null)
                    {
                        HSSLogger.debug(TAG, "download "+ item.getDownloadId() +" is PlayReady protected");
                        item.setVisibility(2);
                        item.addFlag(2048L);
                    }
                    item.addFlag(1024L);
                    item.removeRuntimeFlag(8L);
                }
                else
                    HSSLogger.debug(TAG, "don't need to check protection");
                manager.submitStep(item);
                break;
            }
            
            case RequestTypeMainFile:
            {
                // Under one lock the probe is claimed, runtime flag 4 ends the in-flight main file
                // request, and flag 64 marks the main file complete, so advanceDownload stops
                // requesting it.
                boolean checkProtection = false;
                synchronized (item)
                {
                    if (!item.hasFlag(1024L) && !item.hasRuntimeFlag(8L) && !item.hasFlag(2L))
                    {
                        item.addRuntimeFlag(8L);
                        checkProtection = true;
                    }
                    item.removeRuntimeFlag(4L);
                    item.addFlag(64L);
                }
                if (checkProtection)
                {
                    if (extractDrmHeader(Base64Utils.readFileBytes(manager.mainFilePath(item), 512000)) != null)
                    {
                        item.setVisibility(2);
                        item.addFlag(2048L);
                    }
                    item.addFlag(1024L);
                    item.removeRuntimeFlag(8L);
                }
                manager.submitStep(item);
                break;
            }
            
            case RequestTypeSegment:
            {
                // The payload is the SessionInfo that downloadSegments queued. Its value is the
                // digest file name, and the response was written to a temporary file that is
                // renamed into the download folder.
                SessionInfo session = (SessionInfo) request.payload;
                HSSLogger.info(TAG, "received segment "+ session.name +" for download "+ item.getDownloadId());
                try
                {
                    // move the temporary file to its final name
                    if (!new File(path).renameTo(new File(joinPath(manager.downloadFolder(item), session.value))))
                        throw new Exception("could not rename");
                    synchronized (manager.pendingSegments)
                    {
                        session.enabled = false;
                    }
                    boolean checkProtection = false;
                    synchronized (item)
                    {
                        // Protection is probed here only for kind 3 downloads, whose segments are
                        // byte ranges of one plain file. The first segment of the first track is
                        // read back, using the same file name rule as computeSegmentList.
                        if ((item.getErrorCount() == 3) && !item.hasFlag(1024L) && !item.hasRuntimeFlag(8L))
                        {
                            item.addRuntimeFlag(8L);
                            checkProtection = true;
                        }
                    }
                    if (checkProtection)
                    {
                        HSSLogger.debug(TAG, "Will check protection for download "+ item.getDownloadId());
                        try
                        {
                            Segment segment = item.getMediaTracks().get(0).segments.get(0);
                            // Ranged segments are named by the MD5 of url, start, ":" and end: url
                            // "/v.mp4" with range 0 to 2097151 hashes "/v.mp40:2097151". Others
                            // use the MD5 of the url alone.
                            String fileName = (segment.rangeStart >= 0L)
                                    ? CUtils.digest(segment.url + segment.rangeStart + ":" + segment.rangeEnd, "UTF-8", "MD5")
                                    : CUtils.digest(segment.url, "UTF-8", "MD5");
                            byte[] header = extractDrmHeader(FileUtils.readFile(joinPath(manager.downloadFolder(item), fileName)));
                            if (header != null)
                            {
                                item.setVisibility(2);
                                item.addFlag(2048L);
                                // The header is kept as a key and saved with the segment list, and
                                // a step is queued so the license request can start while segments
                                // continue.
                                item.addKey(header);
                                saveSegmentList(item);
                                manager.submitStep(item);
                            }
                            item.addFlag(1024L);
                        }
                        catch (Exception e)
                        {
                            HSSLogger.error(TAG, "error checking for protection of download "+ item.getDownloadId());
                        }
                        finally
                        {
                            item.removeRuntimeFlag(8L);
                        }
                    }
                    boolean active;
                    // Only items still active fetch more segments; an interrupted download keeps
                    // its queue for a later run.
                    synchronized (manager.activeDownloads)
                    {
                        active = manager.activeDownloads.contains(item);
                    }
                    if (active)
                        manager.downloadSegments(item);
                }
                catch (Exception e)
                {
                    // Any exception in this block, including a failed rename, counts against the
                    // segment counter with error 3.
                    manager.addFailure(item, 20L, 3, "Could not move temporary file to destination folder");
                }
                break;
            }
            
            case RequestTypeLicense:
                manager.processLicenseResponse(item, data);
                break;
                
            case RequestTypeHLSKey:
            {
                ((Integer) request.payload).intValue();
                throw new UnsupportedOperationException();
            }
            
            default:
                throw new AssertionError("not all cases were handled");
        }
    }


    /**
     * Static entry point that lets other classes reach the private applyError.
     */
    static void dispatchError(HSSDownloadManager manager, DownloadItem item, TaggedValue errorTag)
    {
        manager.applyError(item, errorTag);
    }


    /**
     * Static entry point that lets other classes reach the private setState.
     */
    static void dispatchState(HSSDownloadManager manager, DownloadItem item, DownloadState state)
    {
        manager.setState(item, state);
    }


    // a request of the downloader was redirected: keep the new base url
    static void onRequestRedirected(PendingRequest request, String url)
    {
        DownloadItem item = request.callback;
        switch (request.type)
        {
            case RequestTypePlaylist:
                // Which track gets the new base URL depends on the stream kind: the requested
                // track for HLS and DASH, track 0 for Smooth. Other kinds and other request types
                // ignore redirects.
                switch (item.getErrorCount())
                {
                    case 1:
                        item.getMediaTracks().get((Integer) request.payload).baseUrl = url;
                        HSSLogger.debug(TAG, "HLS playlist redirected to "+ url);
                        return;
                    case 2:
                        item.getMediaTracks().get(0).baseUrl = url;
                        HSSLogger.debug(TAG, "playlist is redirected to "+ url);
                        return;
                    case 4:
                        item.getMediaTracks().get((Integer) request.payload).baseUrl = url;
                        HSSLogger.debug(TAG, "Dash manifest redirected to "+ url);
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    
    
    
    /**
     * Clears the in-flight runtime flag that belongs to the failed step and counts the failure
     * under callerFlags. Below COUNTER_ERROR_PAUSE it retries through submitStep; at the limit it
     * applies the error. Example: the third quick main-file failure (key 4) reaches 3, so
     * applyError stores the code and message and moves a running item to WAITING.
     */
    final void addFailure(DownloadItem item, long callerFlags, int errorCode, Object message)
    {
        HSSLogger.error(TAG, "add fail for download "+ item.getDownloadId() +" of type "+
                callerFlags +" error "+ errorCode +" detail: "+ message);
        synchronized (item)
        {
            // Each key must clear the runtime flag its request set when it started (slice 2, main
            // 4, license 64, play 1, playlist 16, segments 32); otherwise advanceDownload would
            // treat the step as still in flight and never retry it.
            switch((int)callerFlags)
            {
                case 0:
                    item.removeRuntimeFlag(2L);
                    break;
                    
                case 4:
                    item.removeRuntimeFlag(4L);
                    break;
                    
                case 8:
                    item.removeRuntimeFlag(64L);
                    break;
                    
                case 12:
                    item.removeRuntimeFlag(1L);
                    break;
                    
                case 16:
                    item.removeRuntimeFlag(16L);
                    break;
                    
                case 20:
                    item.removeRuntimeFlag(32L);
                    break;
                    
                // Other keys still have their counter incremented but clear no runtime flag.
                default:
                    break;
            }
        }
        
        item.incrementPackedCounter(callerFlags);
        if (item.getPackedCounter(callerFlags) >= COUNTER_ERROR_PAUSE)
        {
            TaggedValue tv = new TaggedValue(errorCode, message);
            this.applyError(item, tv);
        }
        else
        {
            this.submitStep(item);
        }
    }
    
    
    /**
     * Stores errorTag on the item, where null clears it. A non-null error stops a running or
     * active item by moving it to WAITING. Clearing instead queues a queue check, since
     * launchDownloads skips items that carry an error. Listeners are told in both cases.
     */
    private void applyError(DownloadItem item, TaggedValue errorTag)
    {
        item.setErrorCode(errorTag);
        
        if (errorTag != null)
        {
            if ((item.getQueueState() == DownloadState.RUNNING) || (this.activeDownloads.contains(item)))
            {
                this.setState(item, DownloadState.WAITING);
            }
        }
        else
            this.postCheck();

        // notify listeners
        List<DownloadEventListener> list = this.getListeners();
        Iterator<DownloadEventListener> it = list.iterator();
        while(it.hasNext())
            it.next().onValueChanged(item, errorTag);
    }
    
    
    /**
     * Changes the queue state under the item lock and returns early when nothing changes, except
     * for REMOVING and REMOVED, whose side effects run again each time. It then applies per-state
     * actions, updates receivers and deletion, notifies listeners, schedules a notify message and
     * queues a queue check.
     */
    private void setState(DownloadItem item, DownloadState state)
    {
        if (item != null)
        {
            long stime = System.currentTimeMillis();
            DownloadState oldState = null;
            
            synchronized(item)
            {
                if ((state != item.getQueueState()) || (state == DownloadState.REMOVING) || (state == DownloadState.REMOVED))
                {
                    oldState = item.getQueueState();
                    item.setQueueState(state);
                }
                else
                    return;
            }
                
            HSSLogger.debug(TAG,"changing state of download "+ item.getDownloadId() +" to "+ state);
            switch(state)
            {
                // The item must be in activeDownloads before its first step is queued, because
                // advanceDownload drops steps for inactive items. Speed is reset to -1 until
                // samples arrive.
                case RUNNING:
                {
                    synchronized (this.activeDownloads)
                    {
                        if (!this.activeDownloads.contains(item))
                            this.activeDownloads.add(item);
                    }
                    this.speedMeter.resetSamples((int)item.getDownloadId());
                    item.setSpeed(-1);
                    HSSLogger.debug(TAG,"time to add to active : "+ (System.currentTimeMillis() - stime));
                    this.submitStep(item);
                    break;
                }
                
                // PAUSED has no break and falls through, so it also posts message 104 and
                // interrupts a download that was running.
                case PAUSED:
                {
                    // Resets failure counters and clears most stored errors so the paused item
                    // starts cleanly when resumed.
                    this.handlePaused(item);
                }
                    
                case REMOVING:
                case REMOVED:
                case WAITING:
                {
                    // Posted after 2000 ms for every state that stops a download.
                    this.handler.sendEmptyMessageDelayed(104, 2000);
                    
                    // Only a download that was RUNNING has requests to cancel; a move from WAITING
                    // to REMOVING skips interruptDownload.
                    if (oldState == DownloadState.RUNNING)
                    {
                        this.interruptDownload(item);
                    }
                    break;
                }
                
                case DONE:
                {
                    this.setStatus(item, ProgressStatus.STATUS_FINISHED);

                    synchronized (this.activeDownloads)
                    {
                        this.activeDownloads.remove(item);
                    }
                    
                    break;
                }
                
                default:
                    break;
            }
        
            // getVisibleCount already excludes REMOVING items, so removing the last visible one
            // disables the receivers before scheduleDelete removes the item from the map.
            if(state == DownloadState.REMOVING) 
            {
                // one download has been removed
                if(getVisibleCount() == 0) 
                {
                    // update the receivers
                    updateReceivers();
                }
                this.scheduleDelete(item); 
            }
            else if(state == DownloadState.DONE)
            {
                if(getVisibleCount() == 0) 
                {
                    // update the receivers
                    updateReceivers(); 
                }
            }
    
            // notify listeners
            List<DownloadEventListener> list = this.getListeners();
            Iterator<DownloadEventListener> it = list.iterator();
            while(it.hasNext())
                it.next().onStateChanged(item, state);
            
            HSSLogger.debug(TAG,"time to notify listeners : "+ (System.currentTimeMillis() - stime));
            
            this.scheduleNotify();
            // Every state change is followed by a queue check on the executor, so a freed slot can
            // be filled.
            this.postCheck();
        }
    }
    

    
    
    /**
     * Sets the status and reports the value read back from the item to listeners, then schedules a
     * notify message; unlike setState it does not check for a change.
     */
    private void setStatus(DownloadItem item, ProgressStatus status)
    {
        item.setStatus(status);
        List<DownloadEventListener> list = this.getListeners();
        Iterator<DownloadEventListener> it = list.iterator();
        while(it.hasNext())
            it.next().onStatusChanged(item, item.getStatus());
        
        this.scheduleNotify();
    }
    
    /**
     * Builds a player/license stats event with ok or ko and the verifier's code, and sends it
     * through StatsManager with kind 2. Missing values become empty strings so that every key is
     * present.
     */
    private static void reportLicenseResult(DownloadItem item, boolean success, int code)
    {
        // report the license result as a player event
        String assetId = null;
        String contentId = null;
        // A null item is allowed; t and c are then sent empty.
        if(item != null){assetId = item.getLegacyLabel();}
        if(item != null){contentId = item.getUserAgent();}
        HashMap<String,String> eventData = new HashMap<String, String>();
        eventData.put("e","player");
        eventData.put("m","license");
        eventData.put("status", success ? "ok" : "ko");
        eventData.put("code", String.valueOf(code));
        eventData.put("v", "4.8.18(873b24f)");
        if (!TextUtils.isEmpty(contentId))
            eventData.put("t", contentId);
        else
            eventData.put("t", "");
        if (!TextUtils.isEmpty(assetId))
            eventData.put("c", assetId);
        else
            eventData.put("c", "");
        
        StatsManager.getInstance().addStat(2, eventData);
    }
    
    
    
    
    
    /**
     * Saves the manifest in the download folder under the MD5 of track 0's id and parses it with
     * DashManifestHandler. Parsed representations replace every track after track 0 and one is
     * selected per group; protection keys are stored for the first supported DRM system found. On
     * success the list is saved, flag 256 marks it known and a step is queued; any exception
     * counts a playlist failure.
     */
    private void processDashManifest(DownloadItem item, byte[] manifest)
    {
        try
        {
            Representation master = item.getMediaTracks().get(0);
            String url = master.baseUrl;
            String filename = CUtils.digest(master.id, "UTF-8", "MD5");
            String dest = joinPath(this.downloadFolder(item), filename);

            // save manifest
            if (manifest != null)
                FileUtils.writeFile(dest, manifest);
            

            HSSLogger.debug(TAG, "will process dash manifest with url "+ master.id);
            
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser saxParser = factory.newSAXParser();
            DashManifestHandler handler = new DashManifestHandler(master.id);
            // A null manifest makes the stream constructor throw, which is caught below and
            // counted as a playlist failure.
            saxParser.parse(new ByteArrayInputStream(manifest), handler);
            
            // Track 0 is the placeholder for the manifest itself and is kept; everything after it
            // is replaced, so parsing again does not duplicate tracks.
            synchronized (item)
            {
                // clear existing representations
                while (item.getMediaTracks().size() > 1)
                    item.getMediaTracks().remove(item.getMediaTracks().size() -1);

                // copy representations from the handler
                for (Representation repr : handler.representations)
                {
                    // Each parsed representation inherits the manifest's base URL, which
                    // onRequestRedirected may have replaced.
                    repr.baseUrl = url;
                    repr.cached = true;
                    item.addMediaTrack(repr);
                }
             
                // Groups tracks by adaptationIndex as a string key; HashMap order means the groups
                // are visited in no fixed order.
                HashMap<String, ArrayList<Representation>> ordered = new HashMap<String, ArrayList<Representation>>();
                
                // group the renditions
                for (int i = 1; i< item.getMediaTracks().size(); i++)
                {
                    Representation rep = item.getMediaTracks().get(i);
                    ArrayList<Representation> list = ordered.get(String.valueOf(rep.adaptationIndex));
                    if (list == null)
                    {
                        list = new ArrayList<Representation>();
                        ordered.put(String.valueOf(rep.adaptationIndex), list);
                    }
                    list.add(rep);
                }
                
                Collection<ArrayList< Representation>> c = ordered.values();
                Iterator<ArrayList< Representation>> it = c.iterator();
                while (it.hasNext())
                {
                    ArrayList<Representation> list = it.next();
                    String mediaType = list.get(0).mediaType;
                    // video: only one is selected, the highest bitrate below the limit, else the lowest one
                    if (mediaType.equalsIgnoreCase("VIDEO"))
                    {
                        // skipOver is the bitrate ceiling: getMaxBitrate() when positive, else
                        // unlimited. Example: bandwidths 500k, 1.5M and 3M with ceiling 2M select
                        // 1.5M, since the test is strictly below. With ceiling 400k none
                        // qualifies, so the lowest, 500k, is taken.
                        long skipOver = 0;
                        if (item.getMaxBitrate() > 0)
                            skipOver = item.getMaxBitrate();
                        else
                            skipOver = Long.MAX_VALUE;
                        
                        long atom = Long.MAX_VALUE;
                        int idx = -1;
                        int idx_atom = -1;
                        long max = 0;
                        
                        for (int i = 0; i< list.size(); i++)
                        {
                            Representation rep = list.get(i);
                            if (rep.bandwidth < atom)  
                            {
                                atom = rep.bandwidth;
                                idx_atom = i;
                            }
                            if ((rep.bandwidth > max) && (rep.bandwidth < skipOver))
                            {
                                max = rep.bandwidth;
                                idx = i;
                            }
                        }
                        
                        if (idx >= 0)
                        {
                            HSSLogger.debug(TAG, "selected index "+ idx +" for download "+ item.getDownloadId());
                            // setMaxRetries receives the index within the video group of the
                            // chosen rendition.
                            item.setMaxRetries(idx);
                            list.get(idx).selected = true;
                        }
                        else if (idx_atom >= 0)
                        {
                            HSSLogger.debug(TAG, "downloading min index "+ idx_atom +" for download "+ item.getDownloadId());
                            item.setMaxRetries(idx_atom);
                            list.get(idx_atom).selected = true;
                        }
                        else
                            HSSLogger.error(TAG, "no quality selected for a stream of download "+ item.getDownloadId() +", may cause playback issues");
                    }
                    // otherwise only the first rendition is enabled
                    else
                        list.get(0).selected = true;
                }
                
                // contentIds maps a DRM system number to its key data. Only systems 2 and 4 are
                // considered, each when its native library file exists in nativeLibraryDir and the
                // agent allows that system.
                if (handler.contentIds.size() > 0)
                {
                    HSSLogger.debug(TAG, "dash manifest contains protection information");
                    ArrayList<Integer> selected = new ArrayList<Integer>();
                    Iterator<Integer> sit = handler.contentIds.keySet().iterator();
                    while (sit.hasNext())
                    {
                        int pSystem = sit.next();
                        switch(pSystem) {
                        case 2:
                            HSSLogger.debug(TAG, "stream can be decoded with playready");
                            if (new File(this.context.getApplicationInfo().nativeLibraryDir + "/liblgymsdrm.so").exists())
                                if(HSSAgent.instance.isPlayReadyAllowed()) {selected.add(pSystem);}
                            break;
                            
                        case 4:
                            HSSLogger.debug(TAG, "stream can be decoded with Marlin");
                            if (new File(this.context.getApplicationInfo().nativeLibraryDir + "/libWasabiJni.so").exists())
                                if(HSSAgent.instance.isMarlinAllowed()) {selected.add(pSystem);}
                            break;
                            
                        default:
                            break;
                        }
                    }
                    
                    // Protected content with no usable system fails with error 18 under the
                    // playlist counter, before the list is saved or flag 256 is set.
                    if (selected.size() == 0)
                    {
                        HSSLogger.error(TAG, "no supported DRM systems found");
                        addFailure(item, 16L, 18, "No DRM found supported by this SDK");
                        return;
                    }
                    
                    // When several systems qualify, the first in the key set's iteration order
                    // wins; its number becomes the item's visibility and picks the license path in
                    // advanceDownload.
                    HSSLogger.error(TAG, "using protection "+ selected.get(0));
                    item.setVisibility(selected.get(0));
                    item.setKeys(handler.contentIds.get(selected.get(0)));
                    
                    HSSLogger.debug(TAG, "nb headers: "+ item.getKeys().size());
                    // Flag 2048 makes advanceDownload fetch a license, and flag 1024 marks
                    // protection as decided so segment completion does not probe again.
                    item.addFlag(2048L);
                    item.addFlag(1024L);
                }
            }
            
            saveSegmentList(item);
            item.addFlag(256L);
            
            item.removeRuntimeFlag(16L);
            // cached tells computeSegmentList that the manifest does not need to be fetched again.
            master.cached = true;
            this.submitStep(item);
                
        }
        catch (Exception e)
        {
            e.printStackTrace();
            addFailure(item, 16L, 0, "Could not parse the Dash Streaming manifest: "+ e.getMessage());
        }
    }
    
    

    /**
     * Handles one playlist response: repIndex 0 is the master URL, higher values are variant
     * playlists requested from here. It saves the playlist under the MD5 of its URL path, parses
     * it, stores keys for a supported system, appends segments to that track and adds any variants
     * as new tracks. On the master it selects one variant, then requests the next selected track's
     * playlist, and after the last one saves the list and calls advanceDownload directly.
     */
    private void processHlsPlaylist(DownloadItem item, byte[] manifest, int repIndex)
    {
        try
        {
            Representation master = item.getMediaTracks().get(repIndex);
            // Only the path is hashed, so query strings do not change the saved file name.
            String u = Uri.parse(master.id).getPath();
            String filename = CUtils.digest(u, "UTF-8", "MD5");
            String dest = joinPath(this.downloadFolder(item), filename);

            // save manifest
            if (manifest != null)
                FileUtils.writeFile(dest, manifest);
            
            HSSLogger.debug(TAG, "processing playlist "+ master.id);
            HlsManifestParser parser = new HlsManifestParser(master.id);
            
            if (!parser.parse(manifest))
            {
                addFailure(item, 16L, 0, "Could not parse the HLS playlist");
            }
            else
            {
                // process keys
                if (parser.keysByType.size() > 0)
                {
                    // Flag 2048 is set as soon as keys appear, before any check that a system is
                    // supported.
                    item.addFlag(2048L);
                    ArrayList<Integer> selected = new ArrayList<Integer>();
                    Iterator<Integer> sit = parser.keysByType.keySet().iterator();
                    while (sit.hasNext())
                    {
                        int pSystem = sit.next();
                        switch(pSystem) {
                        case 2:
                            HSSLogger.debug(TAG, "stream can be decoded with playready");
                            if (new File(this.context.getApplicationInfo().nativeLibraryDir + "/liblgymsdrm.so").exists())
                                if(HSSAgent.instance.isPlayReadyAllowed()) {selected.add(pSystem);}
                            break;
                            
                        case 3:
                        {
                            HSSLogger.debug(TAG, "stream can be decoded with AES/Verimatrix");
                            // System 3 is accepted without a native library or agent permission
                            // check.
                            selected.add(pSystem);
                            break;
                        }
                            
                        default:
                            break;
                        }
                    }
                    
                    // Only the master response clears extra tracks, so the variants it adds
                    // survive while their own playlists are processed.
                    if (repIndex == 0)
                    {
                        // clear existing representations
                        while (item.getMediaTracks().size() > 1)
                            item.getMediaTracks().remove(item.getMediaTracks().size() -1);
                    }
                    
                    if (selected.size() == 0)
                    {
                        HSSLogger.error(TAG, "no supported DRM systems found");
                        addFailure(item, 16L, 18, "No DRM found supported by this SDK");
                        return;
                    }
                    
                    HSSLogger.error(TAG, "using protection "+ selected.get(0));
                    item.setVisibility(selected.get(0));
                    Iterator<byte[]> keysIter = parser.keysByType.get(selected.get(0)).iterator();
                    while (keysIter.hasNext())
                        item.addKey(keysIter.next());
                    
                    HSSLogger.debug(TAG, "nb headers: "+ item.getKeys().size());
                }
                
                // add segments
                HSSLogger.debug(TAG, "playlist contains "+ parser.segments.size() +" segments");
                if (master.segments == null)
                    master.segments = new ArrayList<Segment>();
                master.segments.addAll(parser.segments);
                
                // add renditions if any
                HSSLogger.debug(TAG, "playlist contains "+ parser.streams.size() +" variants");
                Iterator<Representation> vit = parser.streams.iterator();
                while (vit.hasNext())
                    item.addMediaTrack(vit.next());
                
                master.cached = true;

                // process variant selection (first one only)
                if (repIndex == 0)
                {
                    long max = 0;
                    int idx = -1;
                    for (int i = 1; i<item.getMediaTracks().size(); i++)
                    {
                        Representation rep = item.getMediaTracks().get(i);
                        // A variant qualifies if its bandwidth beats the best so far and either no
                        // ceiling is set or it is at or under the ceiling. Example: tracks 1 to 3
                        // at 800k, 1.6M and 3.2M with ceiling 2M select track 2, and setMaxRetries
                        // stores 1.
                        if ((rep.bandwidth > max) && ((item.getMaxBitrate() <= 0) || (rep.bandwidth <= item.getMaxBitrate())))
                        {
                            max = rep.bandwidth;
                            idx = i;
                        }
                    }
                    
                    // if one was found, enable it
                    if (idx > 0)
                    {
                        item.getMediaTracks().get(idx).selected = true;
                        item.setMaxRetries(idx -1);
                    }
                    // if no information is present about bandwidth and more than one possible variant, fail the download
                    else if ((idx == -1) && (item.getMediaTracks().size() > 1))
                    {
                        // idx also stays -1 when every variant is above getMaxBitrate(), and that
                        // case fails with this same message.
                        HSSLogger.error(TAG, "missing bitrate information for variant playlists");
                        addFailure(item, 16L, 8, "HLS playlists must include bitrate information");
                        return;
                    }
                }
                
                // The first selected track after repIndex gets its playlist requested and the
                // method returns; that response comes back here with the track's index.
                if ((repIndex +1) <= item.getMediaTracks().size())
                {
                    int i;
                    for (i = repIndex +1; i<item.getMediaTracks().size(); i++)
                    {
                        Representation rep = item.getMediaTracks().get(i);
                        if (rep.selected)
                        {
                            HSSLogger.debug(TAG, "launching download of playlist "+ i +" for download "+ item.getDownloadId() +": "+ rep.id);
                            PendingRequest pr = new PendingRequest(RequestType.RequestTypePlaylist, item, i);
                            synchronized (this.pendingRequests)
                            {
                                // launch the playlist request
                                int id = this.requestQueue.enqueue("variant playlist", rep.id, 0, null);
                                // The payload i lets both the response and any redirect find the
                                // right track.
                                this.pendingRequests.put(id, pr);
                            }
                            return;
                        }
                    }
                    
                    // Reaching the end of the tracks means every selected track now has its
                    // segments.
                    if (i == item.getMediaTracks().size())
                    {
                        HSSLogger.debug(TAG, "retrieved all playlists, will start download segments for HLS for download "+ item.getDownloadId());
                        saveSegmentList(item);
                        item.addFlag(256L);
                        item.addFlag(1024L);
                        item.removeRuntimeFlag(16L);
                        item.setCurrentSegment(-1);
                        // Called directly rather than through submitStep, so it runs on the thread
                        // delivering this response.
                        advanceDownload(item);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            addFailure(item, 16L, 0, "Could not parse the HLS playlist: "+ e.getMessage());
        }
    }
    
    
    

    /**
     * Used for plain files (kind 3): takes the size from Content-Length, splits the file into byte
     * ranges, writes a map file r of little-endian start and end pairs, and stores the ranges as
     * segments of a single selected track.
     */
    private void processHeaders(DownloadItem item, Header[] headers)
    {
        if (headers == null)
        {
            addFailure(item, 16L, 8, "no headers received from CDN");
        }
        else
        {
            long totalSize = -1;
            for (int i =0; i<headers.length; i++)
            {
                // If several Content-Length headers are present, the last one parsed wins; an
                // unparsable one fails at once with error 8.
                if (headers[i].getName().equalsIgnoreCase("Content-Length"))
                {
                    try
                    {
                        totalSize = Long.parseLong(headers[i].getValue());
                    }
                    catch (Exception e)
                    {
                        addFailure(item, 16L, 8, "invalid content-length: "+ headers[i].getValue());
                        return;
                    }
                }
            }
            // A missing length stays -1, and it fails with error 8 under the playlist counter just
            // as a zero length does.
            if (totalSize <= 0)
            {
                addFailure(item, 16L, 8, "invalid size for download: "+ totalSize);
            }
            else
            {
                HSSLogger.debug(TAG, "download "+ item.getDownloadId() +" has a size of "+ totalSize);
                item.setTotalBytes(totalSize);
                
                // chunk dl so that we have 500 pieces max
                long chunkSize = totalSize / 500;
                if (chunkSize < (2 * 1024 * 1024))
                    chunkSize = 2 * 1024 * 1024;

                Representation master = new Representation();
                master.id = item.getUrl();
                master.selected = true;
                
                // clean media track if it was already there
                item.setMediaTracks(null);
                item.addMediaTrack(master);

                FileOutputStream fos = null;
                try
                {
                    Uri uri = Uri.parse(item.getUrl());
                    // Segment urls are the path plus any query; computeSegmentList later puts the
                    // item URL's scheme and authority in front, since this track has no base URL.
                    String requestFile = uri.getPath() + ((uri.getQuery() == null) ? "" : ("?"+ uri.getQuery()));
                    
                    String outputFile = this.downloadFolder(item);
                    long offset = 0;
                    int index = 0;
                    fos = new FileOutputStream(joinPath(outputFile, "r"));
                    long _n = totalSize;
                    
                    // Each pass writes the start offset, then the inclusive end: the first 2 MiB
                    // piece writes 0 and 2097151, the next 2097152 and 4194303.
                    while(_n > 0)
                    {
                        // write data to the map file
                        writeLongLittleEndian(fos, offset);
                        long count = (_n < chunkSize) ? _n : chunkSize;
                        // The piece number is the segment index that computeSegmentList walks on
                        // its pass i.
                        Segment seg = new Segment(requestFile, index);
                        seg.rangeStart = offset;
                        offset += count;
                        seg.rangeEnd = offset -1;
                        writeLongLittleEndian(fos, seg.rangeEnd);
                        _n -= count;
                        master.addSegment(seg);
                        index++;
                    }

                    saveSegmentList(item);
                    item.addFlag(256L);
                    item.removeRuntimeFlag(16L);
                    submitStep(item);
                }
                catch (Exception e)
                {
                    // Any write error counts a playlist failure with code 3; the stream is closed
                    // in finally either way.
                    addFailure(item, 16L, 3, "could not write map file");
                }
                finally
                {
                    try
                    {
                        if (fos != null)
                            fos.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
        }
    }

    
    /**
     * Writes the 8 bytes of value lowest first; write(int) keeps only the low 8 bits of each
     * shifted value. Example: 0x0102 writes 02, 01 and then six 00 bytes.
     */
    private static void writeLongLittleEndian(FileOutputStream output, long value) throws IOException
    {
        output.write((int)value);
        output.write((int)(value >> 8));
        output.write((int)(value >> 16));
        output.write((int)(value >> 24));
        
        output.write((int)(value >> 32));
        output.write((int)(value >> 40));
        output.write((int)(value >> 48));
        output.write((int)(value >> 56));
    }
    

    
    /**
     * Sorts the queue with a QueuePriorityComparator built around offset; a null list or an offset
     * outside 0 to size-1 leaves the order unchanged.
     */
    private void sortSegments(ArrayList<SessionInfo> array, int offset)
    {
        if ((array != null) && (offset >= 0) && (offset < array.size()))
        {
            Collections.sort(array, new QueuePriorityComparator(this, offset));
        }
    }
    
    
    /**
     * Deciphers the file at filename with the SecurityManager key and IV through CUtils.nDFTB;
     * callers treat a null result as unreadable data.
     */
    private static byte[] decryptFile(String filename)
    {
        // decipher the file
        return CUtils.nDFTB(
                SecurityManager.getInstance().getSecretKey(),
                SecurityManager.getInstance().getInitVector(),
                filename);
    }
    
    
    
    
    /**
     * Returns the bytes from the first start marker through the end of the first end marker, or
     * null when data is null or either marker is missing. The result length is the end marker's
     * index plus stopWs.length minus the start index.
     */
    private static byte[] extractDrmHeader(byte[] data)
    {
        byte[] result = null;
        if (data != null)
        {
            // UTF-16LE "<WRMHEADER" and "</WRMHEADER>"
            byte[] stopWs = { 0x3C,0x00,0x2F,0x00,0x57,0x00,0x52,0x00,0x4D,0x00,0x48,0x00,0x45,0x00,0x41,0x00,0x44,0x00,0x45,0x00,0x52,0x00,0x3E,0x00 };
            byte[] startWs = { 0x3C,0x00,0x57,0x00,0x52,0x00,0x4D,0x00,0x48,0x00,0x45,0x00,0x41,0x00,0x44,0x00,0x45,0x00,0x52,0x00 };
            
            int filename_start = indexOfBytes(data, startWs);
            if (filename_start >= 0)
            {
                HSSLogger.debug(TAG, "found beginning of DRM header");
                // Both markers are searched from offset 0 of data.
                int filename_stop = indexOfBytes(data, stopWs);
                if (filename_stop >= 0)
                {
                    HSSLogger.debug(TAG, "found end of DRM header");
                    int stop = filename_stop + stopWs.length;
                    result = new byte[stop - filename_start];
                    System.arraycopy(data, filename_start, result, 0, stop - filename_start);
                }
            }
        }
        return result;
    }
    
    
    

    /**
     * Same shape as processDashManifest for kind 2 manifests: saves and parses with
     * ManifestParser, replaces every track after track 0, and selects one video rendition per
     * group, or the first rendition of other groups. A parsed protection header becomes the only
     * key, and a fixed system id in the manifest sets visibility 2 and flag 2048.
     */
    final void processSmoothManifest(DownloadItem item, byte[] manifest)
    {
        try
        {
            Representation master = item.getMediaTracks().get(0);
            String url = master.baseUrl;
            String filename = CUtils.digest(master.id, "UTF-8", "MD5");
            String dest = joinPath(this.downloadFolder(item), filename);

            // save manifest
            if (manifest != null)
                FileUtils.writeFile(dest, manifest);
            
            
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser saxParser = factory.newSAXParser();
            ManifestParser handler = new ManifestParser(master.id);
            saxParser.parse(new ByteArrayInputStream(manifest), handler);
            
            synchronized (item)
            {
                // clear existing representations
                while (item.getMediaTracks().size() > 1)
                    item.getMediaTracks().remove(item.getMediaTracks().size() -1);

                // copy representations from the handler
                for (Representation repr : handler.streams)
                {
                    repr.baseUrl = url;
                    repr.cached = true;
                    item.addMediaTrack(repr);
                }
                
                // A non-null header replaces any existing keys with a one-element mutable list.
                if (handler.protectionHeader != null)
                    item.setKeys(new ArrayList<byte[]>(Collections.singletonList(handler.protectionHeader)));
                
                // The id is upper-cased and stripped of dashes before the substring test, so
                // dashed and plain forms of the same id both match.
                if ((handler.systemId != null) &&
                        (handler.systemId.toUpperCase().replace("-", "").indexOf("9A04F07998404286AB92E65BE0885F95") >= 0))
                {
                    item.setVisibility(2);
                    item.addFlag(2048L);
                }
                
             
                HashMap<String, ArrayList<Representation>> ordered = new HashMap<String, ArrayList<Representation>>();
                
                // group the renditions
                for (int i = 1; i< item.getMediaTracks().size(); i++)
                {
                    Representation rep = item.getMediaTracks().get(i);
                    ArrayList<Representation> list = ordered.get(String.valueOf(rep.adaptationIndex));
                    if (list == null)
                    {
                        list = new ArrayList<Representation>();
                        ordered.put(String.valueOf(rep.adaptationIndex), list);
                    }
                    list.add(rep);
                }
                
                Collection<ArrayList< Representation>> c = ordered.values();
                Iterator<ArrayList< Representation>> it = c.iterator();
                while (it.hasNext())
                {
                    ArrayList<Representation> list = it.next();
                    String mediaType = list.get(0).mediaType;
                    // video: only one is selected, the highest bitrate below the limit, else the lowest one
                    if (mediaType.equalsIgnoreCase("VIDEO"))
                    {
                        long skipOver = 0;
                        if (item.getMaxBitrate() > 0)
                            skipOver = item.getMaxBitrate();
                        else
                            skipOver = Long.MAX_VALUE;
                        
                        long atom = Long.MAX_VALUE;
                        int idx = -1;
                        int idx_atom = -1;
                        long max = 0;
                        
                        for (int i = 0; i< list.size(); i++)
                        {
                            Representation rep = list.get(i);
                            if (rep.bandwidth < atom)  
                            {
                                atom = rep.bandwidth;
                                idx_atom = i;
                            }
                            if ((rep.bandwidth > max) && (rep.bandwidth < skipOver))
                            {
                                max = rep.bandwidth;
                                idx = i;
                            }
                        }
                        
                        if (idx >= 0)
                        {
                            HSSLogger.debug(TAG, "selected index "+ idx +" for download "+ item.getDownloadId());
                            item.setMaxRetries(idx);
                            list.get(idx).selected = true;
                        }
                        else if (idx_atom >= 0)
                        {
                            HSSLogger.debug(TAG, "downloading min index "+ idx_atom +" for download "+ item.getDownloadId());
                            item.setMaxRetries(idx_atom);
                            list.get(idx_atom).selected = true;
                        }
                        else
                            HSSLogger.error(TAG, "no quality selected for a stream of download "+ item.getDownloadId() +", may cause playback issues");
                    }
                    // otherwise only the first rendition is enabled
                    else
                        list.get(0).selected = true;
                }
            }
            
            saveSegmentList(item);
            item.addFlag(256L);
            item.removeRuntimeFlag(16L);
            // Flag 1024 is set whether or not protection was found, so no later header probe runs
            // for this item.
            item.addFlag(1024L);
            master.cached = true;
            this.submitStep(item);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            addFailure(item, 16L, 0, "Could not parse the Smooth Streaming manifest: "+ e.getMessage());
        }
    }
    
    
    
    /**
     * Classifies the item URL by substring and stores the result through setErrorCount: .m3u8
     * gives 1, .ism/ 2, .mpd 4, anything else 3. A sliced item (flag 2) with none of these gets
     * flag 16 instead and keeps its kind. Tests run in that order, so a URL containing both .m3u8
     * and .mpd gets 1; a null URL changes nothing.
     */
    static void detectStreamType(DownloadItem item)
    {
        String u = item.getUrl();
        if (u != null)
        {
            if (u.contains(".m3u8")) {item.setErrorCount(1);}
            else if (u.contains(".ism/")) {item.setErrorCount(2);}
            else if (u.contains(".mpd")) {item.setErrorCount(4);}
            else if (!item.hasFlag(2L)) {item.setErrorCount(3);}
            else {item.addFlag(16L);}
        }
    }
    
    
    /**
     * Verifies the license bytes. On 0 it reports success and refreshes the rights window through
     * checkRights; a window valid now sets flag 8192, which stops further license requests, hands
     * the bytes to license listeners and queues a step. A window not valid now fails with 13,
     * which handlePaused keeps. A non-zero result is reported, sets flag 4096 so requestLicense
     * refreshes license data first, and fails with 12.
     */
    final void processLicenseResponse(DownloadItem item, byte[] licenseResp)
    {
        byte[] rsp = licenseResp;
        
        int vlicret=LgyDRMHandler.getInstance().verifyLicense(rsp);
        if (vlicret == 0)
        {
            reportLicenseResult(item, true, 0);
            checkRights(item);
            if ((item.getStorageLocation() != null) && item.getStorageLocation().isValidNow())
            {
                item.addFlag(8192L);
                item.removeRuntimeFlag(64L);
                
                ArrayList<DownloadDataListener> dls = null;
                
                // copy license listeners
                synchronized (licenseListeners)
                {
                    dls = new ArrayList<DownloadDataListener>(licenseListeners.values());
                }
                
                Iterator<DownloadDataListener> it = dls.iterator();
                while (it.hasNext())
                    it.next().onDataReady(item, rsp);
                
                this.submitStep(item);
            }
            else
            {
                item.removeRuntimeFlag(64L);
                addFailure(item, 8L, 13, "license expired just after install");
            }
            
        }
        else
        {
            reportLicenseResult(item, false, vlicret);
            item.addFlag(4096L);
            addFailure(item, 8L, 12, rsp);
        }
    }
    
    
    /**
     * The slice file s in the download folder; decryptFile reads it back.
     */
    private String slicePath(DownloadItem item)
    {
        return joinPath(this.downloadFolder(item), "s");
    }
    
    
    /**
     * Item constraints win when non-zero, else defaultConstraints;
     * DownloadConstraints.meetsConstraints tests the result before stepping and launching.
     */
    private int getConstraints(DownloadItem item)
    {
        int contraints = 0;
        if (item.getConstraints() != 0)
        {
            HSSLogger.debug(TAG, "download "+ item.getDownloadId() +" specifies constraint "+ item.getConstraints());
            contraints = item.getConstraints();
        }
        else
        {
            HSSLogger.debug(TAG, "download "+ item.getDownloadId() +" will use "+ defaultConstraints +" as default constraints");
            contraints = defaultConstraints;
        }
        return contraints;
    }
    
    
    
    /**
     * All stepping goes through here; because the executor has one worker, steps of every download
     * run one at a time in submission order.
     */
    final void submitStep(DownloadItem item)
    {
        // run the next step of the download on the executor
        Runnable r = new DownloadStartRunnable(this, item);
        executor.execute(r);
    }


    /**
     * Opens the gate checked by saving, deleting, launching, refreshing and getAllDownloads; the
     * result is always true.
     */
    static boolean markDownloadsLoaded(HSSDownloadManager manager)
    {
        manager.downloadsLoaded = true;
        return true;
    }
    
    
    /**
     * Stops a download: removes it from the active list, resets its transient state, cancels and
     * forgets its Downloader requests, forgets its play requests and marks its queued segments as
     * not in flight. Each map is cloned under its lock and the clone is iterated, so callbacks can
     * change the maps in the meantime.
     */
    private void interruptDownload(DownloadItem item)
    {
        long stime = System.currentTimeMillis();

        synchronized (activeDownloads)
        {
            this.activeDownloads.remove(item);
        }
        
        // Runs first so that steps queued for the item afterwards are dropped by advanceDownload's
        // active check.
        item.resetTransientState();

        // cancel all pending download requests
        HSSLogger.debug(TAG, "interrupt 1: "+ (System.currentTimeMillis() - stime));
        
        HashMap<Integer, PendingRequest> requests = null;
        synchronized(pendingRequests)
        {
            requests = (HashMap<Integer, PendingRequest>) pendingRequests.clone();
        }
        
        Iterator<Integer> it = requests.keySet().iterator();
        while (it.hasNext())
        {
            int id = it.next();
            PendingRequest req = requests.get(id);
            // Requests are matched by equals between the stored item and the one being stopped.
            if ((req != null) && req.callback.equals(item))
            {
                synchronized (pendingRequests)
                {
                    this.pendingRequests.remove(id);
                }
                this.requestQueue.cancel(id, false, true);
            }
        }
        
        HSSLogger.debug(TAG, "interrupt 2: "+ (System.currentTimeMillis() - stime));
        
        HashMap<Integer, PendingRequest> requests_play = null;
        synchronized(pendingPlayRequests)
        {
            requests_play = (HashMap<Integer, PendingRequest>) pendingPlayRequests.clone();
        }
        
        Iterator<Integer> it2 = requests_play.keySet().iterator();
        while (it2.hasNext())
        {
            int id = it2.next();
            if (requests_play.get(id).callback.equals(item))
            {
                synchronized (pendingPlayRequests)
                {
                    this.pendingPlayRequests.remove(id);
                }
            }
        }
        
        HSSLogger.debug(TAG, "interrupt 3: "+ (System.currentTimeMillis() - stime));
        
        synchronized (this.pendingSegments)
        {
            ArrayList<SessionInfo> qlist = this.pendingSegments.get(item.getDownloadId());
            if (qlist != null)
            {
                Iterator<SessionInfo> qit = qlist.iterator();
                while (qit.hasNext())
                {
                    SessionInfo session = qit.next();
                    // Clearing enabled lets downloadSegments send these segments again when the
                    // item next runs.
                    session.enabled = false;
                }
            }
        }
        
        HSSLogger.debug(TAG, "interrupt 4: "+ (System.currentTimeMillis() - stime));
        
        HSSLogger.debug(TAG, "interrupt 5: "+ (System.currentTimeMillis() - stime));
    }
    


    /**
     * Returns, for the download whose main file path equals mPath, its total size, else its
     * downloaded bytes, else the file length on disk; 0 when no download matches.
     */
    private long getFileSizeForDownloadAtPath(String mPath)
    {
        long result = 0;


        ArrayList<DownloadItem> batch = null;

        synchronized(this)
        {
            batch = new ArrayList<DownloadItem>(downloads.values());
        }

        Iterator<DownloadItem> batchIt = batch.iterator();
        while (batchIt.hasNext())
        {
            DownloadItem item = batchIt.next();
            String mainPath = this.mainFilePath(item);

            if ((mainPath != null) && mainPath.equals(mPath))
            {
                HSSLogger.debug(TAG, "getting size for download to play : "+ item.getTotalBytes() +" and downloaded : "+ item.getDownloadedBytes());
                if (item.getTotalBytes() == 0)
                    result = item.getDownloadedBytes();
                else
                    result = item.getTotalBytes();
                if(result == 0)
                    result = (new File(mainPath)).length();
                break;
            }
        }

        return result;
    }
    

    
    /**
     * Null until initialize has run.
     */
    static HSSDownloadManager getInstance()
    {
        return instance;
    }
    



    /**
     * For a sliced download (flag 2) whose main file path matches filePath ignoring case, returns
     * the deciphered slice; null when nothing matches or the slice cannot be read. A null filePath
     * throws once a sliced download is reached.
     */
    private byte[] getPieceDataForDownloadAtPath(String filePath)
    {
        ArrayList<DownloadItem> batch = getAllDownloads();
        String mPath = null;
        DownloadItem matchingItem = null;
        byte[] result = null;

        HSSLogger.debug(TAG, "in get piece data for download at path : " + (filePath != null ? filePath : "no path"));

        Iterator<DownloadItem> batchIt = batch.iterator();
        while (batchIt.hasNext())
        {
            DownloadItem item = batchIt.next();
            
            if (item.hasFlag(2L))
            {
                mPath = this.mainFilePath(item);
                if (filePath.equalsIgnoreCase(mPath))
                {
                    HSSLogger.debug(TAG, "found matching download");
                    matchingItem = item;
                    break;
                }
            }
        }

        if (matchingItem != null)
        {
            mPath = this.slicePath(matchingItem);
            result = CUtils.nDFTB(
                    SecurityManager.getInstance().getSecretKey(),
                    SecurityManager.getInstance().getInitVector(),
                    mPath);
            HSSLogger.debug(TAG, "download was sliced, do we have a piece ? " + ((result != null) ? "yes" : "no"));
        }
        return result;
    }



    /**
     * Takes the item out of downloads at once so lists stop showing it, then posts message 100
     * carrying the item after 300 ms. Does nothing before the downloads are loaded.
     */
    private void scheduleDelete(DownloadItem item)
    {
        if (downloadsLoaded)
        {
            HSSLogger.debug(TAG, "do delete download");
            if (item != null)
            {
                // make sure it's not in the batch anymore
                synchronized(this.downloads)
                {
                    this.downloads.remove(item.getDownloadId());
                }
                // let the handler delete it
                Message msg = handler.obtainMessage(100, 0, 0, item);
                handler.sendMessageDelayed(msg, 300);
            }
        }
    }
    
    
    
    
    /**
     * Resets all failure counters and clears the stored error through applyError, which also
     * queues a queue check; code 13 is the one error left in place.
     */
    private void handlePaused(DownloadItem item)
    {
        item.resetPackedCounters();
        if (item.getErrorCode() != null)
        {
            switch(item.getErrorCode().code)
            {
                // expired license errors are kept
                case 13:
                {
                    break;
                }
                 
                default:
                {
                    applyError(item, null);
                    break;
                }
            }
        }
    }
    
    
    
    /**
     * Handles visibility 3 downloads. When the agent allows that system and useVerimatrixKeys is
     * off, flag 8192 is set so no license is needed; otherwise it is a license failure with error
     * 5.
     */
    private void prepareOfflineStorage(DownloadItem dl)
    {
        
        // check the DRM we are dealing with
        if (this.agent.isVerimatrixAllowed())
        {
            
            if(this.agent.getParams().useVerimatrixKeys)
            {
                this.addFailure(dl, 8L, 5, "offline storage of verimatrix keys is not supported");
            }
            else
            {
                dl.addFlag(8192L);
                // Called from inside advanceDownload while stepping is still set, so this nested
                // call returns early and the outer step goes on with flag 8192 already set.
                this.advanceDownload(dl);
            }
        }
        else
        {
            this.addFailure(dl, 8L, 5, "offline storage of HLS AES is not supported yet");
        }
    }
    
    

    
    
    /**
     * Handles visibility 4: requires exactly one key, used as the content id string, and non-empty
     * license data. By reflection it initializes the runtime in the app files dir, personalizes it
     * if needed, processes the license data as a service token and looks up licenses for the id. A
     * found license sets the rights window, flag 8192 and a step; none found is error 12, and any
     * reflection or runtime exception also counts error 12.
     */
    private void installMarlinLicense(DownloadItem dl)
    {
        if (dl.getKeys() == null)
        {
            this.addFailure(dl, 8L, 18, "Missing KID for download");
        }
        else if (dl.getKeys().size() > 1)
        {
            this.addFailure(dl, 8L, 18, "HSS does not support contents with multiple KID");
        }
        else if ((dl.getLicenseData() == null) || (dl.getLicenseData().length() == 0))
        {
            this.addFailure(dl, 8L, 8, "Missing Marlin license for download");
        }
        else
        {
            
            byte[] kid = dl.getKeys().get(0);
            // The key bytes become a String through the platform default charset.
            String strKid = new String(kid);
            
            try
            {
                Class<?> wasabi = Class.forName("com.intertrust.wasabi.Runtime");
                Method init = wasabi.getMethod("initialize", String.class);        
                init.invoke(null, this.context.getFilesDir().getAbsolutePath());
                
                Method isProxyPersonalized = wasabi.getMethod("isPersonalized");
                // invoke with a null argument array is accepted for a method without parameters.
                Boolean personalized = (Boolean) isProxyPersonalized.invoke(null, null);
                
                if (!personalized)
                {
                    // personalize it
                    HSSLogger.debug(TAG, "will personalize Marlin");
                    Method personalize = wasabi.getMethod("personalize");        
                    personalize.invoke(null);
                }
                
                // process the service token
                Method processServiceToken = wasabi.getMethod("processServiceToken", String.class);        
                processServiceToken.invoke(null, dl.getLicenseData());
                
                
                Class<?> store = Class.forName("com.intertrust.wasabi.licensestore.LicenseStore");
                Class<?> license = Class.forName("com.intertrust.wasabi.licensestore.License");
                
                Method findLicense = store.getMethod("findLicensesByContentIds", String[].class);        
                // The String[] is cast to Object so that it is passed as the single argument
                // rather than spread as varargs.
                Object findLic = findLicense.invoke(store.newInstance(), (Object) new String[] { strKid });
                Object [] licenses = (Object[])findLic;
                
                if ((licenses == null) || (licenses.length == 0))
                {
                    this.addFailure(dl, 8L, 12, "Installed license is not valid for content");
                }
                else
                {
                    // get expiration data
                    Method getExpiration = license.getMethod("getExpirationData");
                    
                    // The window end is the largest expiration times 1000, or -1 as soon as any
                    // license reports -1. Example: expirations 1700 and 1800 store 1,800,000;
                    // values of 0 or below leave 0.
                    int maxExpiration = 0;
                    for(int i = 0; i< licenses.length; i++)
                    {
                        int expData = (Integer)getExpiration.invoke(licenses[i]);
                        
                        if (expData == -1)
                        {
                            maxExpiration = -1;
                            break;
                        }
                        else if (expData > maxExpiration)
                            maxExpiration = expData;
                    }

                    dl.setStorageLocation(new LicenseWindow(
                            -1, -1L,
                            (maxExpiration == -1) ? maxExpiration : (1000L * maxExpiration), strKid, false));
                    
                    dl.addFlag(8192L);
                    dl.removeRuntimeFlag(64L);
                    this.submitStep(dl);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                this.addFailure(dl, 8L, 12, "Could not install Marlin license: "+ e.getMessage());
            }
        }
        
    }
    
    
    
    /**
     * Queues a QueueProcessorRunnable on the same single-worker executor as steps, so it runs
     * after the steps already queued.
     */
    private void postCheck()
    {
        Runnable r = new QueueProcessorRunnable(this);
        this.executor.execute(r);
    }
    
    
    
    /**
     * Builds and sends a license challenge. If the library manager lacks its libraries it
     * registers certificateCallback and starts loading them instead. Otherwise header data comes
     * from the deciphered slice, else the start of the main file, and is replaced by the first key
     * for flag 128 downloads. The DRM handler turns it into a challenge that is posted to the
     * license data URL, or to the URL written into sb when that is null.
     */
    private void requestLicense(DownloadItem dl)
    {
        // ask for license here
        byte[] data = null;
        if (!libraryManager.hasAllLibs2())
        {
            HSSLogger.debug(TAG, "must get certificates");
            libraryManager.addListener(this.certificateCallback);
            libraryManager.launchLibs();
        }
        else
        {
            if (dl.hasFlag(4096L) && (dl.getLicenseData() != null))
            {
                if (dl.getUserAgent() != null)
                {
                    // While a replay is in flight the whole request is skipped; runtime flag 64
                    // stays unset, so a later step tries again.
                    if (dl.hasRuntimeFlag(1L))
                    {
                        HSSLogger.debug(TAG, "replay request already in progress");
                        return;
                    }
                    
                    // requestReplay is asynchronous, so the challenge below is still built in this
                    // same call.
                    this.requestReplay(dl);
                }
                else if (resumeStore != null)
                {
                    String q = this.resumeStore.formatSize(dl.getDownloadId());
                    dl.setLicenseData(q);
                    dl.removeFlag(4096L);
                }
            }
            
            // Runtime flag 64 marks a license request in flight; addFailure with key 8 and
            // processLicenseResponse clear it.
            dl.addRuntimeFlag(64L);
            
            // get the DRM header data
            if (dl.hasFlag(2L))
            {
                data = decryptFile(this.slicePath(dl));
            }
            if (data == null)
            {
                if (dl.hasFlag(16L))
                {
                    // get data directly from file
                    FileInputStream fis = null;
                    try
                    {
                        fis = new FileInputStream(this.mainFilePath(dl));
                        // Reads at most 512000 bytes, fewer when less is downloaded; one read may
                        // fill less than the array, leaving zeros at its end.
                        data = new byte[Math.min(512000, (int)dl.getDownloadedBytes())];
                        fis.read(data);
                    }
                    catch (Exception e)
                    {
                    }
                    finally
                    {
                        try
                        {
                            if (fis != null)
                                fis.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // For flag 128 downloads the stored key replaces any data read above.
            if (dl.hasFlag(128L))
            {
                data = dl.getKeys().get(0);
            }
            
            HSSLogger.debug(TAG,"got data ? "+ ((data == null) ? "no" : ("yes, of length "+ data.length) ));
            
            // generate challenge
            if (!LgyDRMHandler.getInstance().isReady())
            {
                this.addFailure(dl, 8L, 14, "could not init DRM agent");
            }
            else
            {
                try
                {
                    StringBuffer sb = new StringBuffer();
                    // decode receives the custom data as bytes when present and may write into sb,
                    // which becomes the URL when no license data is set.
                    String _lCh = this.agent.getDrmHandler().decode(data, ((dl.getCustomData() != null) ? dl.getCustomData().getBytes() : null), sb);
                    
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "text/xml; charset=utf-8");
                    headers.put("SOAPAction", "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense");
                    
                    String url = dl.getLicenseData();
                    if (url == null)
                        url = sb.toString();
                    
                    HSSLogger.debug(TAG, "challenge is: "+ _lCh);
                    PendingRequest pr = new PendingRequest(RequestType.RequestTypeLicense, dl, null);
                    synchronized (this.pendingRequests)
                    {
                        // now, really launch the download
                        int id = this.requestQueue.enqueue("license", url, 1, _lCh.getBytes(), 0, headers);
                        this.pendingRequests.put(id, pr);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Any exception while building or enqueueing the challenge counts license
                    // failure 11.
                    this.addFailure(dl, 8L, 11, "could not generate challenge: "+ e.getMessage());
                }
            }
        }
    }
    
    
    /**
     * Reads the encrypted blob hss_downloads_file, first with loadData(..., false) and, if that
     * returns null, with true. The blob holds a serialized download map followed by
     * storedTimestamp. A read or cast error is logged and sent as event 3, and an empty map with
     * timestamp 0 is used; if CryptoManager.getInstance() is null, downloads stays null.
     */
    @SuppressWarnings("unchecked")
    synchronized final void loadDownloads()
    {
        byte[] data = null;
        ObjectInputStream ois = null;
        CryptoManager manager = CryptoManager.getInstance();
        if (manager != null)
        {
            if (manager.hasEntry("hss_downloads_file"))
            {
                data = manager.loadData("hss_downloads_file", false);
                if (data == null)
                    data = manager.loadData("hss_downloads_file", true);
                if (data != null)
                {
                    try
                    {
                        ois = new ObjectInputStream(new ByteArrayInputStream(data));
                        this.downloads = (HashMap<Long, DownloadItem>) ois.readObject();
                        this.storedTimestamp = ois.readLong();
                        ois.close();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        if (SecurityManager.getInstance() != null)
                        {
                            SecurityManager.getInstance().logEvent(3, "HSSDownloadManager could not load its downloads");
                        }
                        if (ois != null)
                        {
                            try { ois.close(); } 
                            catch (Exception e2) { e2.printStackTrace(); }
                        }
                    }
                }
            }

            if (this.downloads == null)
            {
                this.downloads = new HashMap<Long, DownloadItem>();
                this.storedTimestamp = 0;
            }
        }
    }
    
    
    
    /**
     * Runs one step of a download, chosen by its flags. Without flag 1 it sends the play request.
     * With it, flag 128 downloads get their fragment list, license and segments, and others get
     * their slice, main file and license. A part starts only if its runtime flag shows nothing in
     * flight and its counter is under COUNTER_ERROR_PAUSE; when every part is done the item
     * becomes DONE and, with a getUserAgent() token, a play acknowledgement is sent.
     */
    @SuppressWarnings("unchecked")
    final void advanceDownload(DownloadItem dl)
    {
        HSSLogger.debug(TAG, "launch step for download "+ dl.getDownloadId());
        
        // check state
        synchronized (this.activeDownloads)
        {
            // Steps for items that are no longer active, whether interrupted or finished, are
            // dropped.
            if (!this.activeDownloads.contains(dl))
            {
                HSSLogger.warn(TAG, "download "+ dl.getDownloadId() +" is not active");
                return;
            }
        }
        
        // check constraint
        if (!DownloadConstraints.meetsConstraints(this.getConstraints(dl)))
        {
            HSSLogger.debug(TAG, "stopping download "+ dl.getDownloadId() +": wrong connection type");
            setState(dl, DownloadState.WAITING);
            return;
        }

        // this method will be invoked again from success or failure of 
        // sub steps, so use local boolean to make sure we're not reentrant
        synchronized (dl)
        {
            if (dl.stepping)
                return;
            dl.stepping = true;
        }
        
        // Every return below still reaches the finally block that clears stepping.
        try
        {
            boolean finished = false;
            
            if (dl.hasFlag(1L))
            {
                setStatus(dl, ProgressStatus.STATUS_DOWNLOADING);

                // chunked or not ?
                if (dl.hasFlag(128L))
                {
                    HSSLogger.debug(TAG, "download "+ dl.getDownloadId() +" is fragmented");
                    // The fragment list is fetched only while flag 256 is missing, and only when
                    // runtime flag 16 shows no manifest request in flight.
                    if (!dl.hasFlag(256L))
                    {
                        HSSLogger.debug(TAG, "should retrieve fragment list for download "+ dl.getDownloadId());
                        // retrieving fragment list
                        if (!dl.hasRuntimeFlag(16L) && (dl.getPackedCounter(16L) < COUNTER_ERROR_PAUSE))
                        {
                            HSSLogger.debug(TAG, "launch FragmentListForDownload "+ dl.getDownloadId());

                            // Flag 32 asks for a fresh URL first, by replay when a token exists,
                            // else from resumeStore.
                            if (dl.hasFlag(32L))
                            {
                                if (dl.getUserAgent() != null)
                                {
                                    // then play the download again so that we can get the session id
                                    if (dl.hasRuntimeFlag(1L))
                                    {
                                        HSSLogger.debug(TAG, "launch frag list: replay request already in progress");
                                        // Returning skips the manifest request; the replay
                                        // response queues a new step through submitStep.
                                        return;
                                    }
                                    
                                    this.requestReplay(dl);
                                }
                                else if (this.resumeStore != null)
                                {
                                    String q = this.resumeStore.formatDuration(dl.getDownloadId());
                                    if (q != null)
                                    {
                                        dl.removeFlag(32L);
                                        dl.setUrl(q);
                                    }
                                }
                            }
                            
                            switch(dl.getErrorCount())
                            {
                                case 1:
                                    this.requestHlsMaster(dl);
                                    break;
                                    
                                case 2:
                                    this.requestSsmManifest(dl);
                                    break;

                                case 3:
                                {
                                    // Kind 3 sends a touch request for the file's headers, which
                                    // come back to processHeaders.
                                    dl.addRuntimeFlag(16L);
                                    PendingRequest pr = new PendingRequest(RequestType.RequestTypePlaylist, dl, null);
                                    synchronized (pendingRequests)
                                    {
                                        // request the headers of the file
                                        int id = this.requestQueue.enqueue("touch", dl.getUrl(), 2, null);
                                        this.pendingRequests.put(id, pr);
                                    }
                                    break;
                                }
                                
                                case 4:
                                    this.requestDashManifest(dl);
                                    break;
                                   
                                default:
                                    // Kinds outside 1 to 4 throw here, and the catch below turns
                                    // that into error 5.
                                    throw new AssertionError("Download not SSM nor HLS");
                            }
                        }
                        // The step ends after launching; the response queues the next one.
                        return;
                    }
                    
                    List<Representation> mediaTracks = dl.getMediaTracks();
                    
                    // A null track list is restored from the pls file written by saveSegmentList,
                    // reading tracks and then keys in the order they were written.
                    if (mediaTracks == null)
                    {
                        byte[] data;
                        try
                        {
                            data = FileUtils.readFile(joinPath(dl.getFilePath(), "pls"));
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            data = null;
                        }
                        if (data != null)
                        {
                            ObjectInputStream ois = null;
                            try
                            {
                                ois = new ObjectInputStream(new ByteArrayInputStream(data));
                                List<Representation> mediaList = (List<Representation>) ois.readObject();
                                List<byte[]> keyList = (List<byte[]>) ois.readObject();
                                dl.setMediaTracks(mediaList);
                                dl.setKeys(keyList);

                                ois.close();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                if (SecurityManager.getInstance() != null)
                                {
                                    SecurityManager.getInstance().logEvent(3, "HSSDownloadManager could not load its downloads");
                                }
                                if (ois != null)
                                {
                                    try { ois.close(); } 
                                    catch (Exception e2) { e2.printStackTrace(); }
                                }
                            }
                        }
                    }
                    
                    finished = true;
                    // Flag 2048 without 8192 means a license is still needed, so the download is
                    // not finished even while a request is pending.
                    if (dl.hasFlag(2048L) && !dl.hasFlag(8192L))
                    {
                        HSSLogger.debug(TAG, "should retrieve a license for download "+ dl.getDownloadId());
                        if (!dl.hasRuntimeFlag(64L) &&
                            (dl.getPackedCounter(8L) < COUNTER_ERROR_PAUSE))
                        {
                            // if there are pending fingerprint tags, send them first
                            if (SecurityManager.getInstance().shouldResend())
                            {
                                HSSLogger.debug(TAG, "must send fingerprint");
                                // Returning after sending fingerprints means no segments are
                                // launched in this step either.
                                SecurityManager.getInstance().sendFingerprints();
                                return;
                            }
                            else if (SecurityManager.getInstance().isBlocked())
                            {
                                this.addFailure(dl, 8L, 19, "device blocked");
                                return;
                            }
                            
                            // Visibility chooses the license path: 2 sends a challenge, 3 uses
                            // prepareOfflineStorage, 4 installs the license by reflection; any
                            // other value fails with 18 and ends the step.
                            switch(dl.getVisibility())
                            {
                                case 2:
                                {
                                    this.requestLicense(dl);
                                    break;
                                }
                                
                                case 3:
                                {
                                    dl.keyIndex = -1;
                                    this.prepareOfflineStorage(dl);
                                    break;
                                }
                                
                                case 4:
                                {
                                    this.installMarlinLicense(dl);
                                    break;
                                }
                                
                                default:
                                    this.addFailure(dl, 8L, 18, "Download marked as protected but protection type not handled");
                                    return;
                            }
                        }
                        finished = false;
                    }

                    // media files
                    if (!dl.hasFlag(512L))
                    {
                        // Flag 512 is set by downloadSegments once its queue is empty.
                        HSSLogger.debug(TAG, "download "+ dl.getDownloadId() +" still has segments to download");
                        // Runtime flag 32 marks the segment queue as running; computeSegmentList
                        // sets it and addFailure key 20 or queue completion clears it.
                        if (!dl.hasRuntimeFlag(32L) && (dl.getPackedCounter(20L) < COUNTER_ERROR_PAUSE))
                        {
                            dl.setLastSegment(-1);
                            dl.setCurrentSegment(0);
                            if (dl.getMediaTracks() != null)
                            {
                                // check the number of segments available
                                Iterator<Representation> rit = dl.getMediaTracks().iterator();
                                while (rit.hasNext())
                                {
                                    Representation seg = rit.next();
                                    // threadCount becomes the largest segment count of any track,
                                    // and computeSegmentList walks index 0 to threadCount-1 across
                                    // all tracks, interleaving them. Example: tracks of 120 and 60
                                    // segments give 120 passes, and the shorter track is skipped
                                    // after index 59.
                                    if ((seg.segments != null) && (seg.segments.size() > dl.getThreadCount()))
                                        dl.setThreadCount(seg.segments.size());
                                }
                            }
                            else
                                dl.setThreadCount(1);
                            HSSLogger.debug(TAG, "will launch download of segments for download "+ dl.getDownloadId());
                            this.computeSegmentList(dl);
                        }
                        finished = false;
                    }
                    
                    // Finished only when no license is pending and every segment is on disk.
                    if (finished)
                    {
                        this.setStatus(dl, ProgressStatus.STATUS_FINISHED);
                        this.setState(dl, DownloadState.DONE);
                        if (dl.getUserAgent() != null)
                            this.sendPlayAck(dl);
                    }
                    return;
                }
                
                // Non-segmented path: finished stays true unless the slice, main file or license
                // still needs work. The labeled blocks below let a failed precondition leave one
                // part and go on to the next.
                finished = true;
                
                // slice of the main file
                sliceStep:
                if (dl.hasFlag(2L) && !dl.hasFlag(4L))
                {
                    finished = false;
                    if (!dl.hasRuntimeFlag(2L) && (dl.getPackedCounter(0L) < COUNTER_ERROR_PAUSE))
                    {
                        HSSLogger.debug(TAG, "will launch slice download");
                        // Flag 8 makes the slice step fetch a new URL by replay or from
                        // resumeStore before downloading.
                        boolean retry = dl.hasFlag(8L);
                        String destPath = this.downloadFolder(dl);

                        if (destPath == null)
                        {
                            HSSLogger.error(TAG, "dest path is null");
                            // A null folder is applied as error 3 directly rather than counted as
                            // a failure.
                            this.applyError(dl, new TaggedValue(3, "cannot get path for download"));
                            break sliceStep;
                        }
                        
                        if (retry)
                        {
                            HSSLogger.warn(TAG, "slice url consummed, try to retrieve new one");

                            if (dl.getUserAgent() != null)
                            {
                                // then play the download again so that we can get the session id
                                if (dl.hasRuntimeFlag(1L))
                                    break sliceStep;
                                
                                this.requestReplay(dl);
                            }
                            else if (this.resumeStore != null)
                            {
                                String q = this.resumeStore.formatRate(dl.getDownloadId());
                                if (q != null)
                                {
                                    dl.setUrl(q);
                                    dl.removeFlag(32L);
                                }
                            }
                        }
                        
                        
                        // Runtime flag 2 marks the slice request in flight; slice completion or
                        // addFailure key 0 clears it.
                        dl.addRuntimeFlag(2L);
                        DownloadOptions opts = new DownloadOptions(this.context, this.agent.getParams().retryCount, destPath, true, false, false);

                        PendingRequest pr = new PendingRequest(RequestType.RequestTypeSlice, dl, null);
                        synchronized (this.pendingRequests)
                        {
                            // fire actual request
                            HashMap<String, String> headers = new HashMap<String, String>();
                            // Authentication header errors are only logged, and the request is
                            // sent with whatever headers were added.
                            try{
                                headers.put("X-Lgy-Hss-A", HSSAuthentManager.getInstance().getSignedDeviceId());
                                headers.put("X-Lgy-Hss-Device-Id", HSSAuthentManager.getInstance().getDeviceId());
                                headers.put("X-Lgy-Hss-Service-Id", HSSAgent.getServiceId());
                            }catch(Exception e){e.printStackTrace();}
                            HSSLogger.debug(TAG, "will download slice to "+ destPath +"/s");
                            int id = this.requestQueue.enqueue("s", dl.getSliceUrl(), 0, null, 2, opts, true, headers);
                            this.pendingRequests.put(id, pr);
                            HSSLogger.debug(TAG, "slice request added with id "+ id);
                        }
                    }
                }
                
                // main file
                mainFileStep:
                if (dl.hasFlag(16L) && !dl.hasFlag(64L))
                {
                    // The main file is needed while flag 16 is set and flag 64, set when it
                    // completes, is not.
                    finished = false;
                    if (!dl.hasRuntimeFlag(4L) && (dl.getPackedCounter(4L) < COUNTER_ERROR_PAUSE))
                    {
                        HSSLogger.debug(TAG, "will launch main download");
                        boolean retry = dl.hasFlag(32L);
                        String destPath = this.downloadFolder(dl);
                        
                        if (destPath == null)
                        {
                            HSSLogger.error(TAG, "dest path is null");
                            this.applyError(dl, new TaggedValue(3, "cannot get path for download"));
                            break mainFileStep;
                        }
                        
                        if (retry)
                        {
                            if (dl.getUserAgent() != null)
                            {
                                if (dl.hasRuntimeFlag(1L))
                                    break mainFileStep;
                                
                                this.requestReplay(dl);
                            }
                            else if (this.resumeStore != null)
                            {
                                String q = this.resumeStore.formatDuration(dl.getDownloadId());
                                if (q != null)
                                {
                                    dl.setUrl(q);
                                    dl.removeFlag(32L);
                                }
                            }
                        }
                        
                        // Runtime flag 4 marks the main file request in flight; completion or
                        // addFailure key 4 clears it.
                        dl.addRuntimeFlag(4L);
                        DownloadOptions opts = new DownloadOptions(this.context, this.agent.getParams().retryCount, destPath, false, true, false);
                        
                        PendingRequest pr = new PendingRequest(RequestType.RequestTypeMainFile, dl, null);
                        synchronized (this.pendingRequests)
                        {
                            HashMap<String, String> headers = new HashMap<String, String>();
                            try{
                                headers.put("X-Lgy-Hss-A", HSSAuthentManager.getInstance().getSignedDeviceId());
                                headers.put("X-Lgy-Hss-Device-Id", HSSAuthentManager.getInstance().getDeviceId());
                                headers.put("X-Lgy-Hss-Service-Id", HSSAgent.getServiceId());
                            }catch(Exception e){e.printStackTrace();}
                            int id = this.requestQueue.enqueue("m", dl.getUrl(), 0, null, 2, opts, true, headers);
                            this.pendingRequests.put(id, pr);
                        }
                    }
                }
                
                // license
                if (dl.hasFlag(2048L) && !dl.hasFlag(8192L))
                {
                    // Unlike the segmented path, fingerprint and block checks here run even while
                    // a license request is already in flight.
                    if (SecurityManager.getInstance().shouldResend())
                    {
                        HSSLogger.debug(TAG, "must send fingerprint");
                        SecurityManager.getInstance().sendFingerprints();
                        return;
                    }
                    else if (SecurityManager.getInstance().isBlocked())
                    {
                        this.addFailure(dl, 8L, 19, "device blocked");
                        return;
                    }
                    
                    if (!dl.hasRuntimeFlag(64L) && (dl.getPackedCounter(8L) < COUNTER_ERROR_PAUSE))
                        this.requestLicense(dl);
                    finished = false;
                }
                
                if (finished)
                {
                    this.setStatus(dl, ProgressStatus.STATUS_FINISHED);
                    this.setState(dl, DownloadState.DONE);
                    if (dl.getUserAgent() != null)
                        this.sendPlayAck(dl);
                }
            }
            else
            {
                HSSLogger.debug(TAG, "should init download "+ dl.getDownloadId());
                setStatus(dl, ProgressStatus.STATUS_RETRIEVING_INFOS);
                // Without flag 1 the item first needs a play response; runtime flag 1 prevents a
                // second play request while one is pending. An item with no token cannot be
                // initialized and gets error 8 directly.
                if (!dl.hasRuntimeFlag(1L) && (dl.getPackedCounter(12L) < COUNTER_ERROR_PAUSE))
                {
                    // first deal with credentials
                    if (!TextUtils.isEmpty(dl.getUserAgent()))
                    {
                        // if we do not have credentials configured, get it
                        if (SecurityManager.getInstance().buildKeyXml() == null)
                        {
                            // Without credentials no play request is sent; the service callback is
                            // registered and credentials are requested instead.
                            this.serviceConfig.addListener(this.serviceCallback);
                            this.serviceConfig.requestCredential();
                        }
                        else
                        {
                            // play this content from scratch
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("e", "play");
                            params.put("m", "play");
                            if (dl.getUserAgent() != null)
                                params.put("t", dl.getUserAgent());
                            params.put("delivery", "DOWNLOAD");
                            if (dl.getContentType() != null) params.put("type", dl.getContentType());
                            
                            
                            HashMap<String, String> headers = new HashMap<String, String>();
                            
                            dl.addRuntimeFlag(1L);
                            
                            PendingRequest pr = new PendingRequest(RequestType.RequestTypePlay, dl, null);
                            synchronized (pendingPlayRequests)
                            {
                                // get playing url
                                int id = this.playClient.enqueueRequest("play", "play/tsr", SecurityManager.getInstance().buildKeyXml().getBytes(), params, headers, null);
                                this.pendingPlayRequests.put(id, pr);
                            }
                        }
                    }
                    else
                        applyError(dl, new TaggedValue(8, "Missing parameter to init download"));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any unexpected exception becomes error 5 with its message.
            applyError(dl, new TaggedValue(5, "unhandled error: "+ e.getMessage()));
        }
        finally 
        {
            dl.stepping = false;
        }
    }
    
    
  
    /**
     * Restores consistency on the manager's lock: every download has its transient state and
     * counters reset, RUNNING items go back to WAITING and pending removals are finished. Expired
     * downloads are deleted if the params ask for it, and refreshAll then clears errors.
     */
    final synchronized void resetDownloads()
    {
        Iterator<DownloadItem> it = new ArrayList<DownloadItem>(this.downloads.values()).iterator();
        while (it.hasNext())
        {
            DownloadItem item = it.next();

            // reset constraints
            item.resetTransientState();
            item.resetPackedCounters();
            
            // setState from RUNNING also interrupts the item and cancels its requests.
            if (item.getQueueState() == DownloadState.RUNNING)
            {
                this.setState(item, DownloadState.WAITING);
            }
            else if (item.getQueueState() == DownloadState.REMOVING)
            {
                this.scheduleDelete(item);
            }
        }
        if(this.agent.getParams().deleteExpiredDownloads)
        {
            this.deleteExpired();
        }
        this.refreshAll();
    }
    
    
    
    /**
     * Sends a play-ack message for the item's token with the key XML; its request id is not
     * recorded, so nothing handles a reply.
     */
    private void sendPlayAck(DownloadItem item)
    {
        HashMap<String, String> params =  new HashMap<String,String>();
        params.put("e", "play");
        params.put("m", "play-ack");
        params.put("t", item.getUserAgent());
        
        byte[] data = SecurityManager.getInstance().buildKeyXml().getBytes();
        
        this.playClient.enqueueRequest("play_ack", "play/tsr", data, params, null, null);
    }

    

    /**
     * Collects ids of downloads with isNotificationVisible() true whose license window is set and
     * not valid now.
     */
    private synchronized void deleteExpired()
    {
        if (this.downloads != null)
        {
            ArrayList<Long> ids = new ArrayList<Long>();
            Collection<DownloadItem> list = this.downloads.values();
            Iterator<DownloadItem> it = list.iterator();
            while (it.hasNext())
            {
                DownloadItem item = it.next();
                if(item.isNotificationVisible())
                {
                    if(item.getStorageLocation() != null && !item.getStorageLocation().isValidNow())
                    {
                        HSSLogger.error(TAG, "deleting expired download : "+item.getDownloadId());
                        ids.add(item.getDownloadId());
                    }
                }
            }
            // Deletes in a second loop because deleteDownload removes items from downloads, which
            // would break an iterator over its values.
            Iterator<Long> ids_it = ids.iterator();
            while(ids_it.hasNext())
            {
                this.deleteDownload(ids_it.next());
            }
        }
    }
    
    
    
    /**
     * Sends a replay request with the token and format. Runtime flag 1 is set before sending so
     * other steps see a play request in flight, and the response is handled like a play response.
     */
    private void requestReplay(DownloadItem item)
    {
        HashMap<String, String> params =  new HashMap<String,String>();
        params.put("e", "play");
        params.put("m", "replay");
        if (item.getUserAgent() != null)
            params.put("t", item.getUserAgent());
        if (item.getFormat() != null)
            params.put("f", item.getFormat());
        params.put("delivery", "DOWNLOAD");
        HashMap<String, String> headers = new HashMap<String, String>();
        
        item.addRuntimeFlag(1L);
        
        PendingRequest pr = new PendingRequest(RequestType.RequestTypePlay, item, null);
        synchronized (pendingPlayRequests)
        {
            // get playing url
            int id = this.playClient.enqueueRequest("replay", "play/tsr",
                    SecurityManager.getInstance().buildKeyXml().getBytes(), params, headers, null);
            this.pendingPlayRequests.put(id, pr);
        }
    }

    
    
    /**
     * Returns a copy, so listeners may add or remove themselves while being notified.
     */
    final List<DownloadEventListener> getListeners()
    {
        ArrayList<DownloadEventListener> list = null;
        synchronized (this.listeners)
        {
            list = new ArrayList<DownloadEventListener>(this.listeners.values());
        }
        return list;
    }
    
    
    
    /**
     * Marks a manifest request in flight, resets the tracks to one selected placeholder whose id
     * is the URL path, and requests the manifest. A URL that cannot be parsed, including null,
     * counts playlist failure 8.
     */
    private void requestDashManifest(DownloadItem dl)
    {
        dl.addRuntimeFlag(16L);
        
        HSSLogger.debug(TAG, "will download Dash manifest for download "+ dl.getDownloadId());
        
        // Payload 0 makes a redirect update track 0.
        PendingRequest pr = new PendingRequest(RequestType.RequestTypePlaylist, dl, 0);

        String temp = null;
        dl.setMediaTracks((List<Representation>)null);
        
        try
        {
            // Only the path is kept as the placeholder id, so query strings do not change the
            // manifest's saved file name.
            temp = Uri.parse(dl.getUrl()).getPath();
            HSSLogger.debug(TAG, "url of manifest for serialization is "+ temp +" and full url is "+ dl.getUrl());
        }
        catch (Exception e)
        {
            this.addFailure(dl, 16L, 8, "Manifest URL is malformed or unsupported format");
            return;
        }
        
        
        if ((dl.getMediaTracks() == null) || (dl.getMediaTracks().size() == 0))
        {
            Representation repr = new Representation();
            repr.id = temp;
            repr.bandwidth = 0;
            repr.selected = true;
            dl.addMediaTrack(repr);
        }
        
        dl.setLastSegment(0);
        
        DownloadOptions opts = new DownloadOptions(this.context, this.agent.getParams().retryCount, null, true, false, true);

        synchronized (this.pendingRequests)
        {
            // fire actual request
            int id = this.requestQueue.enqueue("manifest_request", dl.getUrl(), 0, null, 2, opts, true, null);
            this.pendingRequests.put(id, pr);
        }
    }
    
    
    /**
     * Copy taken under the list's lock.
     */
    final List<DownloadItem> getActiveDownloads()
    {
        ArrayList<DownloadItem> active = null;
        synchronized(this.activeDownloads)
        {
            active = new ArrayList<DownloadItem>(this.activeDownloads);
        }
        return active;
    }
    
    
    
    /**
     * Same steps as requestDashManifest; the response reaches processSmoothManifest because the
     * item's kind is 2.
     */
    private void requestSsmManifest(DownloadItem dl)
    {
        dl.addRuntimeFlag(16L);
        
        HSSLogger.debug(TAG, "will download SSM manifest for download "+ dl.getDownloadId());
        
        PendingRequest pr = new PendingRequest(RequestType.RequestTypePlaylist, dl, 0);

        String temp = null;
        dl.setMediaTracks((List<Representation>)null);
        
        try
        {
            temp = Uri.parse(dl.getUrl()).getPath();
            HSSLogger.debug(TAG, "url of manifest for serialization is "+ temp +" and full url is "+ dl.getUrl());
        }
        catch (Exception e)
        {
            this.addFailure(dl, 16L, 8, "Manifest URL is malformed or unsupported format");
            return;
        }
        
        
        if ((dl.getMediaTracks() == null) || (dl.getMediaTracks().size() == 0))
        {
            Representation repr = new Representation();
            repr.id = temp;
            repr.bandwidth = 0;
            repr.selected = true;
            dl.addMediaTrack(repr);
        }
        
        dl.setLastSegment(0);
        
        DownloadOptions opts = new DownloadOptions(this.context, this.agent.getParams().retryCount, null, true, false, true);

        synchronized (this.pendingRequests)
        {
            // fire actual request
            int id = this.requestQueue.enqueue("manifest_request", dl.getUrl(), 0, null, 2, opts, true, null);
            this.pendingRequests.put(id, pr);
        }
    }
    
    
    /**
     * Starts WAITING downloads without an error that meet their constraints, in getAllDownloads
     * order, until maxConcurrent are active; 0 or less means no limit. Example: with a limit of 2
     * and one active, at most one more starts. Network locks are released when inactive or nothing
     * is visible, acquired when something runs, and nothing starts while offline or before
     * loading.
     */
    final void launchDownloads()
    {
        if (!this.activated)
        {
            HSSLogger.error(TAG, "launch : download manager not activated");
            NetworkStateMonitor.getInstance().releaseLocks();
        }
        else if (!this.downloadsLoaded)
        {
            HSSLogger.error(TAG, "launch : downloads not loaded");
        }
        else if (this.getVisibleCount() == 0)
        {
            NetworkStateMonitor.getInstance().releaseLocks();
        }
        else
        {
            if (NetworkStateMonitor.getInstance().isConnected())
            {
                synchronized (this)
                {
                    // launching is static and set under this lock, so an overlapping call returns
                    // at once.
                    if (launching)
                        return;
                    launching = true;
                }
                
                int maxDl = this.agent.getParams().maxConcurrent;
                int runningCount = 0;
                
                ArrayList<DownloadItem> active = null;
                synchronized(this.activeDownloads)
                {
                    active = new ArrayList<DownloadItem>(this.activeDownloads);
                }
                
                runningCount = active.size();
                HSSLogger.debug(TAG, "launchDownloads: "+ runningCount +" active downloads and max is "+ maxDl);

                ArrayList<DownloadItem> items = this.getVisibleDownloads();
                
                Iterator<DownloadItem> it = items.iterator();
                while (it.hasNext())
                {
                    DownloadItem item = it.next();
                    
                    // launch more ?
                    if ((maxDl > 0) && (runningCount >= maxDl))
                        break;
                    
                    // active is the local copy, so an item started earlier in this loop is not
                    // started again.
                    if (!active.contains(item) && (DownloadConstraints.meetsConstraints(this.getConstraints(item)) && (item.getQueueState() == DownloadState.WAITING)) && (item.getErrorCode() == null))
                    {
                        active.add(item);
                        HSSLogger.debug(TAG, "launching download "+ item.getDownloadId());
                        // now launch this download
                        this.setState(item, DownloadState.RUNNING);
                        runningCount++;
                    }
                }

                // HSSApplication is told onStatusChanged(true) when no download is active after
                // the pass.
                if ((context instanceof HSSApplication) && (this.activeDownloads.size() == 0))
                {
                    ((HSSApplication)context).onStatusChanged(true);
                }
                
                if (runningCount > 0)
                {
                    NetworkStateMonitor.getInstance().acquireLocks();
                }
                
                // Reset without the lock; the offline branch never sets it, so it needs no reset
                // there.
                launching = false;
            }
            else
            {
                HSSLogger.debug(TAG, "launchdownloads: offline");
            }
        }
    }
    
    
    

    /**
     * Resets the tracks to one whose id is the full URL, query included unlike the DASH and Smooth
     * placeholders, and requests the master playlist with payload 0.
     */
    private void requestHlsMaster(DownloadItem dl)
    {
        dl.addRuntimeFlag(16L);
        // start by downloading manifest
        dl.setMediaTracks((List<Representation>)null);
        Representation master = new Representation();
        master.id = dl.getUrl();
        dl.addMediaTrack(master);
        
        PendingRequest pr = new PendingRequest(RequestType.RequestTypePlaylist, dl, 0);
        synchronized (this.pendingRequests)
        {
            // launch the playlist request
            int id = this.requestQueue.enqueue("master playlist", dl.getUrl(), 0, null);
            this.pendingRequests.put(id, pr);
        }
    }
    
    
    /**
     * Enables both receivers while any visible download exists. With none, WifiStateReceiver is
     * disabled and SDCardReceiver stays enabled only while some download is DONE. DONT_KILL_APP
     * keeps the process alive when the setting changes.
     */
    final void updateReceivers()
    {
        PackageManager mg = context.getPackageManager();
        if(getVisibleCount() == 0) 
        { 
            mg.setComponentEnabledSetting(new ComponentName(context, WifiStateReceiver.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP); 
            if(getDoneCount() == 0)  
            {
                mg.setComponentEnabledSetting(new ComponentName(context, SDCardReceiver.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP); 
            }
            else
            {
                mg.setComponentEnabledSetting(new ComponentName(context, SDCardReceiver.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            }
        }
        else
        {
            mg.setComponentEnabledSetting(new ComponentName(context, WifiStateReceiver.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            mg.setComponentEnabledSetting(new ComponentName(context, SDCardReceiver.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }
    

    /**
     * Launches segment requests from the item's queue after applying any seek request, counting
     * ones already in flight toward maxSegmentsPerBatch. Segments found on disk leave the queue
     * and count as done. It then updates speed, limits progress notifications to one per 500 ms,
     * and when the queue is empty marks segments complete and queues a step. launchingSegments
     * blocks overlapping calls and is cleared in finally.
     */
    final void downloadSegments(DownloadItem item)
    {
        synchronized (item)
        {
            if (item.launchingSegments)
                return;
            item.launchingSegments = true;
        }

        try
        {
            ArrayList<SessionInfo> queue =  null;
            synchronized (this.pendingSegments)
            {
                queue = this.pendingSegments.get(item.getDownloadId());
            }
            
            String destPath = this.downloadFolder(item);
            
            HSSLogger.debug(TAG, "launch pending segments for download "+ item.getDownloadId() +
                    " queue size is "+ queue.size());
            
            if (FileUtils.exists2(joinPath(destPath, "seek")))
            {
                // the player asked to seek: reorder the queue from the requested segment
                HSSLogger.debug(TAG, "(seek) player requested to start from a different origin");
                
                try
                {
                    byte[] specifier = FileUtils.readFile(joinPath(destPath, "seek"));
                    String ref = new String(specifier);
                    HSSLogger.debug(TAG, "(seek) looking for pending request: " + ref);
                    Iterator<SessionInfo> qit = queue.iterator();
                    while (qit.hasNext())
                    {
                        SessionInfo session = qit.next();
                        // The seek file holds the value of the segment to start from; its index,
                        // the pass number from computeSegmentList, is passed to sortSegments.
                        if ((session.value != null) && session.value.equals(ref))
                        {
                            HSSLogger.debug(TAG, "(seek)should download from segment index "+ session.index);
                            sortSegments(queue, session.index);
                            break;
                        }
                    }
                    // The seek file is wiped after use so the reorder happens once.
                    FileUtils.wipeFile(joinPath(destPath, "seek"));
                }
                catch (Exception e) 
                {
                    e.printStackTrace();
                }
            }

            int currentNb = 0;
            int launched = 0;
            // Example: with 6 slots and 4 segments in flight at the head of the queue, two new
            // requests start; segments found on disk take no slot.
            while (launched < this.maxSegmentsPerBatch)
            {
                // we have all segments, ahead
                if ((currentNb >= queue.size()) || !item.launchingSegments)
                    break;
                
                // pick first in line
                SessionInfo info = queue.get(currentNb);
                
                // An enabled entry is already in flight, so it uses a slot but is not sent again.
                if (info.enabled)
                {
                    launched++;
                    currentNb++;
                    continue;
                }
                
                File test = new File(joinPath(destPath, info.value));
                
                // the file is already here: pop it and count it as downloaded
                if (test.exists())
                {
                    // After the removal the next entry sits at the same index, so currentNb is not
                    // advanced.
                    queue.remove(currentNb);
                    item.setRedirectCount(item.getRedirectCount() +1);
                    item.setDownloadedBytes(item.getDownloadedBytes() + test.length());
                    // Progress is segments done (getRedirectCount) over all segments counted when
                    // the queue was built (getRetryCount), and the total is extrapolated from
                    // bytes so far. Example: 25 of 100 done with 50 MB on disk gives 25 percent
                    // and a total of 200 MB.
                    item.setProgress((100.0 * item.getRedirectCount()) / item.getRetryCount());
                    item.setTotalBytes((item.getDownloadedBytes() * 100L) / item.getProgressPercent());
                    continue;
                }
                
                // now launch this segment
                PendingRequest pr = new PendingRequest(RequestType.RequestTypeSegment, item, info);
                
                HSSLogger.debug(TAG, "download segment "+ info.name +" for download "+ item.getDownloadId() +"("+(currentNb + 1)+")");
                
                HashMap<String, String> _headers = new HashMap<String,String>();
                // A non-negative start adds an inclusive Range header, such as bytes=0-2097151.
                if (info.start >= 0)
                {
                    StringBuffer sb = new StringBuffer();
                    sb.append("bytes=");
                    sb.append(info.start);
                    sb.append("-");
                    sb.append(info.end);
                    _headers.put("Range", sb.toString());
                }
                
                DownloadOptions options = null;
                
                synchronized(segmentRequests)
                {
                    options = segmentRequests.get(item.getDownloadId());
                    
                    if (options == null)
                    {
                        options = new DownloadOptions(this.context, agent.getParams().retryCount, destPath, true, false, false);
                        segmentRequests.put(item.getDownloadId(), options);
                    }
                }
                
                synchronized (this.pendingRequests)
                {
                    // now, really launch the download
                    int requestId = this.requestQueue.enqueue("tmp_"+ info.value, info.name, 0, null, 2, options, true, _headers);
                    this.pendingRequests.put(requestId, pr);
                }
                // Marked in flight so later passes skip it until completion or failure clears
                // enabled.
                info.enabled = true;
                launched++;
                currentNb++;
            }
            
            this.speedMeter.addSample((int)item.getDownloadId(), item.getDownloadedBytes(), item.getTotalBytes());
            item.setSpeed(this.speedMeter.getSpeed((int)item.getDownloadId()));
            // notification
            if (item.lastProgress + 500 < System.currentTimeMillis())
            {
                // Notifies at most once per 500 ms per item; between notifications, message 107
                // for this item is replaced so only the latest one is pending.
                this.handler.removeMessages(107, item);
                item.lastProgress = System.currentTimeMillis();
                // notify listeners
                List<DownloadEventListener> list = this.getListeners();
                Iterator<DownloadEventListener> it = list.iterator();
                while(it.hasNext())
                    it.next().onProgress(item, item.getDownloadedBytes(), item.getTotalBytes(), item.getProgressPercent());
            }
            else
            {
                // schedule delayed notify
                this.handler.removeMessages(107, item);
                this.handler.sendMessageDelayed(this.handler.obtainMessage(107, item), 500);
            }
            
            // Entries leave the queue only through the on-disk branch above, so completion is seen
            // on the pass after the last segment lands. Then the total becomes the counted bytes,
            // progress is 100, flag 512 is set and runtime flag 32 is released.
            if (queue.size() == 0)
            {
                HSSLogger.debug(TAG, "completed download of segments for download "+ item.getDownloadId());
                
                //download done
                item.setTotalBytes(item.getDownloadedBytes());
                item.setProgress(100.0);
                item.addFlag(512L);
                item.removeRuntimeFlag(32L);
                this.submitStep(item);
            }
        }
        finally
        {
            item.launchingSegments = false;
        }
    }
    
    
    
    
    
    /**
     * Builds the queue of segments still to fetch, once per download, and launches them. If no
     * queue exists yet and track 0 of a Smooth, DASH or HLS download has a base URL but is not
     * cached, the manifest is fetched again instead. The walk takes segment i of every selected
     * track, skips files already on disk while adding their size, and builds absolute URLs;
     * without a base URL a segment url is used as a path on the item URL's host.
     */
    private void computeSegmentList(DownloadItem item)
    {
        String destPath = this.downloadFolder(item);

        Uri uri = null;
        try
        {
            // A null URL throws here and counts segment failure 8.
            uri = Uri.parse(item.getUrl());
        }
        catch (Exception e)
        {
            addFailure(item, 20L, 8,
                    "the manifest/playlist url is invalid");
            return;
        }

        ArrayList<SessionInfo> queue = null;
        synchronized (this.pendingSegments)
        {
            queue = this.pendingSegments.get(item.getDownloadId());
        }

        if (queue == null)
        {
            if ((item.getErrorCount() == 2) &&
                    (item.getMediaTracks() != null) && (item.getMediaTracks().size() > 0))
            {
                Representation repr = item.getMediaTracks().get(0);
                // if the manifest has not been downloaded yet, fire the request
                if ((repr.baseUrl != null) && !repr.cached)
                {
                    // Only requested when none is in flight; flag 256 is cleared so the list
                    // counts as unknown until the manifest is processed again.
                    if (!item.hasRuntimeFlag(16L))
                    {
                        item.removeFlag(256L);
                        requestSsmManifest(item);
                    }
                    return;
                }
            }
            
            if ((item.getErrorCount() == 4) &&
                    (item.getMediaTracks() != null) && (item.getMediaTracks().size() > 0))
            {
                Representation repr = item.getMediaTracks().get(0);
                // if the manifest has not been downloaded yet, fire the request
                if ((repr.baseUrl != null) && !repr.cached)
                {
                    if (!item.hasRuntimeFlag(16L))
                    {
                        item.removeFlag(256L);
                        requestDashManifest(item);
                    }
                    return;
                }
            }
            
            if ((item.getErrorCount() == 1) &&
                    (item.getMediaTracks() != null) && (item.getMediaTracks().size() > 0))
            {
                Representation repr = item.getMediaTracks().get(0);
                // if the manifest has not been downloaded yet, fire the request
                if ((repr.baseUrl != null) && !repr.cached)
                {
                    if (!item.hasRuntimeFlag(16L))
                    {
                        item.removeFlag(256L);
                        requestHlsMaster(item);
                    }
                    return;
                }
            }
        }
        
        // set flag
        item.addRuntimeFlag(32L);

        // An existing queue is reused as it stands; only a new one is built and counted.
        if (queue == null)
        {
            int totalOld = 0;
            int totalNew = 0;

            queue = new ArrayList<SessionInfo>();
            item.setDownloadedBytes(0);

            for (int i =0; i< item.getThreadCount(); i++)
            {
                for (int j =0; j<item.getMediaTracks().size(); j++)
                {
                    // The walk needs the calling step still in progress; if stepping has been
                    // cleared it returns without storing a queue.
                    if (!item.stepping)
                    {
                        HSSLogger.warn(TAG, "download "+ item.getDownloadId() +" interrupted while computing segment list");
                        return;
                    }
                    
                    Representation repr = item.getMediaTracks().get(j);
                    
                    if (!repr.selected || (repr.segments == null) || (repr.segments.size() <= i))
                        continue;

                    // browse thru different representations
                    Segment segment = repr.segments.get(i);
                    // totalNew counts every segment with a url, including ones on disk, while
                    // totalOld counts only those on disk, so progress is old over all.
                    if (segment.url != null)
                    {
                        totalNew ++;

                        String fileName = null;

                        if (segment.rangeStart >= 0)
                        {
                            StringBuffer lb = new StringBuffer();
                            lb.append(segment.url);
                            lb.append(segment.rangeStart);
                            lb.append(":");
                            lb.append(segment.rangeEnd);
                            fileName = CUtils.digest(lb.toString(), "UTF-8", "MD5");
                        }
                        else
                        {
                            fileName = CUtils.digest(segment.url, "UTF-8", "MD5");
                        }

                        File test = new File(joinPath(destPath, fileName));


                        // do we have sub segment file available ?
                        if (!test.exists())
                        {
                            // Smooth (kind 2): the base path up to and including .ism/ is joined
                            // with the part of the segment url after .ism/. Example: base path
                            // /a/v.ism/Manifest and segment /b/v.ism/Q(1)/F(0) give
                            // /a/v.ism/Q(1)/F(0) under the base URL's scheme and authority.
                            if ((repr.baseUrl != null) && (item.getErrorCount() == 2))
                            {
                                Uri uRepr = Uri.parse(repr.baseUrl);
                                String u = String.format("%s%s",
                                        uRepr.getPath().substring(0, uRepr.getPath().indexOf(".ism/") + 5),
                                        segment.url.substring(segment.url.indexOf(".ism/")+5));
                                queue.add(new SessionInfo(String.format("%s://%s%s",
                                                                            uRepr.getScheme(), uRepr.getEncodedAuthority(),
                                                                                    u), fileName,
                                                                                        segment.rangeStart,
                                                                                        segment.rangeEnd,
                                                                                        i));
                            }
                            else if (repr.baseUrl != null)
                            {
                                // Other kinds with a base URL append the segment name to the base
                                // path's directory: base path /p/index.m3u8 and name s1.ts give
                                // /p/s1.ts.
                                Uri uRepr = Uri.parse(repr.baseUrl);
                                String pq = uRepr.getPath();
                                int end = pq.lastIndexOf('/');
                                String url = pq.substring(0, end +1);

                                queue.add(new SessionInfo(String.format("%s://%s%s%s",
                                        uRepr.getScheme(), uRepr.getEncodedAuthority(),
                                        url, segment.name), fileName,
                                        segment.rangeStart,
                                        segment.rangeEnd,
                                        i));
                            }
                            else
                                queue.add(new SessionInfo(String.format("%s://%s%s",
                                        uri.getScheme(), uri.getEncodedAuthority(),
                                        segment.url), fileName,
                                                            segment.rangeStart,
                                                            segment.rangeEnd,
                                                            i));
                        }
                        else
                        {
                            // Files already on disk add their length to the downloaded bytes and
                            // are not queued.
                            totalOld++;
                            item.setDownloadedBytes(item.getDownloadedBytes() + test.length());
                        }
                    }
                }
            }

            // When nothing is on disk yet, the queue is reordered with offset threadCount-3, at
            // least 1; 100 passes give 97.
            if (totalOld == 0)
                sortSegments(queue, Math.max(1, item.getThreadCount() -3));

            // Done and total counts feed the progress computed in downloadSegments.
            item.setRedirectCount(totalOld);
            item.setRetryCount(totalNew);
            synchronized (this.pendingSegments)
            {
                this.pendingSegments.put(item.getDownloadId(), queue);
            }
        }

        this.downloadSegments(item);
    }
    
    
    /**
     * Assigns root/downloadId on first use and stores it on the item, so later calls keep that
     * folder even if the root changes. Creates the folder when missing, only logging a failure,
     * and returns the stored path either way.
     */
    final String downloadFolder(DownloadItem item)
    {
        if (item.getFilePath() == null)
            item.setFilePath(this.downloadRootFolder() +"/"+ item.getDownloadId());
        
        try
        {
            File temp = new File(item.getFilePath());
            if (!temp.exists())
            {
                HSSLogger.debug(TAG, "download folder "+ temp.getPath() +" does not exist, create it");
                if (!temp.mkdirs())
                {
                    HSSLogger.error(TAG, "could not create download folder: "+ temp.getPath());
                }
            }
        }
        catch (Exception e)
        {
            HSSLogger.error(TAG, "could not create dirs for download: "+ e.getMessage());
        }
        
        return item.getFilePath();
    }
    
    
    /**
     * Writes the item's tracks and then its keys to the pls file; advanceDownload reads them back
     * in that order. Uses getFilePath directly, so downloadFolder must have assigned it first;
     * errors are only logged.
     */
    static void saveSegmentList(DownloadItem dl)
    {
        ObjectOutputStream oos = null;
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(dl.getMediaTracks());
            oos.writeObject(dl.getKeys());
            oos.flush();
            FileUtils.writeFile(joinPath(dl.getFilePath(), "pls"), baos.toByteArray());
            oos.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (oos != null)
            {
                try { oos.close(); } 
                catch (Exception e2) { e2.printStackTrace(); }
            }
        }
    }
    
    
    /**
     * Direct lookup without locking; null for an unknown id.
     */
    public DownloadItem getDownload(long id)
    {
        return this.downloads.get(id);
    }
    
    
    /**
     * The main file m inside the download folder, which is created if needed.
     */
    final String mainFilePath(DownloadItem item)
    {
        return joinPath(this.downloadFolder(item), "m");
    }

    
    
    /**
     * Sleeps in 1-second steps until downloads are loaded, except on the download thread, which
     * goes on at once so it cannot wait on itself. Returns a copy sorted by comparator.
     */
    public ArrayList<DownloadItem> getAllDownloads()
    {
        while (!this.downloadsLoaded)
        {
            // Other threads poll rather than wait on a monitor; there is no time limit.
            if (Thread.currentThread() != this.downloadThread)
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            else
                break;
        }
        ArrayList<DownloadItem> batch = null;
        synchronized(this.downloads)
        {
            batch = new ArrayList<DownloadItem>(this.downloads.values());
        }
        Collections.sort(batch, this.comparator);
        return batch;
    }
    
    
    
    /**
     * Parks active downloads whose constraints no longer hold, clears errors through refreshAll,
     * posts message 108 after 2000 ms and tries to launch downloads that now qualify.
     */
    public void onConnectionChanged(int newType)
    {
        HSSLogger.debug(TAG, "onConnectionChanged to "+ newType);
        List<DownloadItem> items = this.getActiveDownloads();
        Iterator<DownloadItem> it = items.iterator();
        while (it.hasNext())
        {
            DownloadItem item = it.next();
            if (!DownloadConstraints.meetsConstraints(this.getConstraints(item)))
            {
                setState(item, DownloadState.WAITING);
            }
        }
        this.refreshAll();
        HSSDownloadManager.this.handler.sendEmptyMessageDelayed(108, 2000);
        HSSDownloadManager.this.launchDownloads();
    }
    
    
    /**
     * The listener is its own key, so adding the same listener twice keeps one entry.
     */
    public void addListener(DownloadEventListener listener)
    {
        synchronized (this.listeners)
        {
            this.listeners.put(listener, listener);
        }
    }
    
    
    /**
     * Visible means not DONE, REMOVED or REMOVING; every other state stays in the sorted copy.
     */
    public ArrayList<DownloadItem> getVisibleDownloads()
    {
        ArrayList<DownloadItem> list = this.getAllDownloads();
        Iterator<DownloadItem> it = list.iterator();
        while (it.hasNext())
        {
            DownloadItem item = it.next();
            if(item.getQueueState() == DownloadState.DONE ||
               item.getQueueState() == DownloadState.REMOVED ||
               item.getQueueState() == DownloadState.REMOVING)
            {
                it.remove();
            }
        }
        return list;
    }
    
    
    /**
     * Deletion goes through setState(REMOVING), which interrupts a running download, takes the
     * item out of the map and posts the delayed delete.
     */
    public void deleteDownload(long id)
    {
        DownloadItem item = this.getDownload(id);
        if (item != null)
        {
            this.setState(item, DownloadState.REMOVING);
        }
        else
            HSSLogger.warn(TAG, "could not delete download "+ id +", download not found");
    }
    
    
    public void removeListener(DownloadEventListener listener)
    {
        synchronized (this.listeners)
        {
            this.listeners.remove(listener);
        }
    }

    
    /**
     * Refreshes the item's rights window from the DRM handler, reading the slice for sliced items,
     * the start of the main file for flag 16, or the first key for flag 128 items with visibility
     * 2. Visibility 4 items get it from a reflective license lookup instead. A handler that is not
     * ready makes it return without saving; otherwise saveDownloads persists the result, and
     * errors are only logged.
     */
    public void checkRights(DownloadItem item)
    {
        try
        {
            if (item.hasFlag(2L))
            {
                byte[] data = decryptFile(this.slicePath(item));
                if (!LgyDRMHandler.getInstance().isReady())
                    return;
                item.setStorageLocation(LgyDRMHandler.getInstance().getConstraints(data));
            }
            else if (item.hasFlag(16L))
            {
                // Reads the first 512 KiB of the main file, the same amount the progress probe
                // uses.
                byte[] data = Base64Utils.readFileBytes(mainFilePath(item), 512*1024);
                if (!LgyDRMHandler.getInstance().isReady())
                    return;
                item.setStorageLocation(LgyDRMHandler.getInstance().getConstraints(data));
            }
            else if (item.hasFlag(128L) && (item.getKeys() != null) && (item.getKeys().size() > 0))
            {
                byte[] data = item.getKeys().get(0);
                if (item.getVisibility() == 2)
                {
                    if (!LgyDRMHandler.getInstance().isReady())
                        return;
                    item.setStorageLocation(LgyDRMHandler.getInstance().getConstraints(data));
                }
                else if (item.getVisibility() == 4)
                {
                    try
                    {
                        byte[] kid = item.getKeys().get(0);
                        String strKid = new String(kid);
                        Class<?> wasabi = Class.forName("com.intertrust.wasabi.Runtime");
                        Method init = wasabi.getMethod("initialize", String.class);        
                        init.invoke(null, this.context.getFilesDir().getAbsolutePath());
                        
                        Method isProxyPersonalized = wasabi.getMethod("isPersonalized");
                        Boolean personalized = (Boolean) isProxyPersonalized.invoke(null, null);
                        
                        if (!personalized)
                        {
                            // personalize it
                            HSSLogger.debug(TAG, "will personalize Marlin");
                            Method personalize = wasabi.getMethod("personalize");        
                            personalize.invoke(null);
                        }
                        
                        Class<?> store = Class.forName("com.intertrust.wasabi.licensestore.LicenseStore");
                        Class<?> license = Class.forName("com.intertrust.wasabi.licensestore.License");
                        
                        Method findLicense = store.getMethod("findLicensesByContentIds", String[].class);        
                        Object findLic = findLicense.invoke(store.newInstance(), (Object) new String[] { strKid });
                        Object [] licenses = (Object[])findLic;
                        
                        if ((licenses != null) && (licenses.length > 0))
                        {
                            // get expiration data
                            Method getExpiration = license.getMethod("getExpirationData");
                            
                            int maxExpiration = 0;
                            for(int i = 0; i< licenses.length; i++)
                            {
                                int expData = (Integer)getExpiration.invoke(licenses[i]);
                                
                                if (expData == -1)
                                {
                                    maxExpiration = -1;
                                    break;
                                }
                                else if (expData > maxExpiration)
                                    maxExpiration = expData;
                            }

                            item.setStorageLocation(new LicenseWindow(
                                    -1, -1L,
                                    (maxExpiration == -1) ? maxExpiration : (maxExpiration * 1000L), strKid, false));
                        }
                    }
                    catch (Exception e)
                    {
                        HSSLogger.error(TAG, "could not check rights for download (Marlin): "+ e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
            saveDownloads();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    
    /**
     * Sorted copy of the downloads in state DONE.
     */
    public ArrayList<DownloadItem> getDoneDownloads()
    {
        ArrayList<DownloadItem> list = this.getAllDownloads();
        Iterator<DownloadItem> it = list.iterator();
        while (it.hasNext())
        {
            DownloadItem item = it.next();
            if(item.getQueueState() != DownloadState.DONE)
                it.remove();
        }
        return list;
    }
    
    
    /**
     * Each call copies and sorts the whole list.
     */
    public int getDoneCount()
    {
        return this.getDoneDownloads().size();
    }
    
    /**
     * Each call copies and sorts the whole list, then filters it.
     */
    public int getVisibleCount()
    {
        return this.getVisibleDownloads().size();
    }
    
    
    /**
     * Collapses bursts: any pending 106 is dropped before a new one is sent, so many changes
     * within the delay give one message. It is sent at once if the last save started over 2000 ms
     * ago, else after 1000 ms.
     */
    final void scheduleNotify()
    {
        // schedule delayed notify
        if ((lastSaveTime +2000) < System.currentTimeMillis())
        {
            this.handler.removeMessages(106);
            this.handler.sendEmptyMessage(106);
        }
        else
        {
            this.handler.removeMessages(106);
            this.handler.sendEmptyMessageDelayed(106, 1000);
        }
    }
    

    
    /**
     * Serializes the download map under its lock, followed by storedTimestamp, and stores the
     * bytes through CryptoManager under hss_downloads_file, the key loadDownloads reads. Nothing
     * is saved before loading or while another save runs; errors are logged, and saving is reset
     * in finally.
     */
    final void saveDownloads()
    {
        if (this.downloadsLoaded)
        {
            synchronized (this)
            {
                // A save already running makes this call return without saving rather than wait.
                if (saving)
                    return;
                saving = true;
            }

            lastSaveTime = System.currentTimeMillis();

            ObjectOutputStream oos = null;
            try
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                oos = new ObjectOutputStream(baos);
                synchronized (this.downloads)
                {
                    oos.writeObject(this.downloads);
                }
                
                oos.writeLong(this.storedTimestamp);
                oos.flush();
                
                
                CryptoManager.getInstance().storeData(baos.toByteArray(), "hss_downloads_file");

                oos.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                saving = false;
                try
                {
                    if (oos != null)
                        oos.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    
    /**
     * Runs handlePaused on every visible download, which resets counters and clears every error
     * except code 13; exceptions are swallowed.
     */
    public void refreshAll()
    {
        if (this.downloadsLoaded)
        {
            try
            {
                Iterator<DownloadItem> it = this.getVisibleDownloads().iterator();
                while (it.hasNext())
                {
                    DownloadItem item = it.next();
                    this.handlePaused(item);
                }
            }
            catch (Exception e)
            {
                // ignore
            }
        }
    }
    
    
    
    
    /**
     * Gives error 3, with the path as message, to downloads whose folder is missing or unreadable,
     * unless they are being removed. Clears an earlier error 3 once the folder is readable again.
     */
    public void checkFileErrors()
    {
        if (downloadsLoaded)
        {
            HSSLogger.debug(TAG, "recheck file errors");
            try
            {
                Iterator<DownloadItem> it = this.getAllDownloads().iterator();
                while (it.hasNext())
                {
                    DownloadItem item = it.next();
                    if (item.getFilePath() != null)
                    {
                        File check = new File(item.getFilePath());
                        // check access to dir
                        if (!check.exists())
                        {
                                // do not retry for downloads removing
                                if ((item.getQueueState() != DownloadState.REMOVING) && (item.getQueueState() != DownloadState.REMOVED))
                                    this.applyError(item, new TaggedValue(3, item.getFilePath()));
                        }
                        else
                        {
                            if (!check.canRead())
                            {
                                    // do not retry for downloads removing
                                    if ((item.getQueueState() != DownloadState.REMOVING) && (item.getQueueState() != DownloadState.REMOVED))
                                        this.applyError(item, new TaggedValue(3, item.getFilePath()));
                            }
                            else if ((item.getErrorCode() != null) && (item.getErrorCode().code == 3))
                                this.applyError(item, null);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // ignore
            }
        }
    }
    
    
    
    /**
     * Calls getExternalFilesDir("downloads") by reflection and returns its path. If that throws or
     * returns null, falls back to the external storage directory plus the service id and
     * downloads.
     */
    public String defaultDownloadFolder()
    {
        Class<? extends Context> cls = this.context.getClass();
        try
        {
            Method method = null;
            
            method = cls.getMethod("getExternalFilesDir", String.class);
            
            File folder = (File) method.invoke(this.context, new String("downloads"));
            if (folder != null)
                return folder.getAbsolutePath();
        }
        catch (Exception e) {}
        
        final String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        return path +"/"+ HSSAgent.getServiceId() +"/downloads";
    }
    
    

    /**
     * Returns storagePath/downloads when the params set a storage path, creating it if needed.
     * Otherwise it returns the default folder when multiStorage is off, or the candidate with most
     * free space among the external download dirs, which may be null when none reports free space.
     */
    public String downloadRootFolder()
    {
        String temp = null;
        if (this.agent.params.storagePath != null)
        {
            temp = this.agent.params.storagePath +"/downloads";
            HSSLogger.debug(TAG, "force saving to: "+ temp);
            try
            {
                File path = new File(temp);
                if (!path.isDirectory())
                {
                    HSSLogger.debug(TAG, "download folder does not exist yet");
                    if (!path.mkdirs())
                        HSSLogger.error(TAG, "could not create download folder");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            temp = (this.agent.params.storagePath +"/downloads");
        }
        else
        {
            if (!this.agent.params.multiStorage)
            {
                temp = this.defaultDownloadFolder();
            }
            else
            {
                List<String> folders = Base64Utils.getExternalStorageDirs(this.context, "downloads");
                // An empty candidate list gets the same fallback path that defaultDownloadFolder
                // uses.
                if (folders.size() == 0)
                {
                    String downloadPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    folders.add(downloadPath +"/"+ HSSAgent.getServiceId() +"/downloads");
                }
                // check the folder with the most free space available
                temp = HSSDownloadManager.pickStorageFolder(folders);
            }
        }
        return temp;
    }
}
