/*
 * Fetches a list of native libraries from the HSS server, downloads each one, checks its MD5, and
 * keeps it either in the CryptoManager store (priority 2) or as a file whose path is recorded on
 * the entry. Control moves by callbacks: launchLibs asks for the list, onDataReceived merges it
 * into libs, downloadNextLib picks the first incomplete entry and asks for its real URL, the reply
 * starts startLibDownload, and each verified download loops back to downloadNextLib. libs and
 * prefs are serialized into the CryptoManager after each step, and listeners hear of each phase
 * through notifyStatus.
 */
package com.cytavex.hss;

import android.content.Context;
import android.text.TextUtils;

import com.cytavex.hss.error.DownloadInfo;
import com.cytavex.hss.error.ErrorInfo;
import com.cytavex.hss.listener.ChunkListener;
import com.cytavex.hss.parser.ManifestHandler;
import com.cytavex.tools.data.utils.FileUtils;
import com.cytavex.tools.data.utils.PrefFile;
import com.cytavex.tools.network.Downloader;
import com.cytavex.tools.network.listeners.ResponseListener;
import com.cytavex.tools.network.errors.DownloadError;
import com.cytavex.tools.security.CryptoManager;
import com.cytavex.tools.security.utils.CUtils;
import com.cytavex.tools.security.utils.Generator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;

/**
 * Implements both the request-sender and downloader callbacks; each callback tells its own replies
 * apart by comparing the incoming id with libsRequestId, libUrlRequestId or libDownloadId.
 */
class HSSLibraryManager implements ChunkListener, ResponseListener {
    /**
     * downloads the libs listed by the HSS server, checks their md5 and keeps them
     * into the crypto manager or on disk depending on their priority
     */

    private List libs = new ArrayList();
    /**
     * Assigned only after loadPrefs has run in the constructor, so nothing reached from loadPrefs
     * can use it.
     */
    private Context context = null;
    private PrefFile prefs = null;
    private HssRequestManager requestSender = null;
    private Downloader downloader = null;
    private HSSAgent agent = null;
    private int status = HSSLibraryManager.STATUS_NONE;
    /**
     * Ids of the requests in flight; -1 means none, and deleteLibs resets two of them so late
     * replies to cancelled requests no longer match.
     */
    private int libsRequestId = -1;
    private int libUrlRequestId = -1;
    private int libDownloadId = -1;
    private Set listeners = new HashSet();
    /**
     * Guards launchLibs against a second run; every success or failure path of the download chain
     * sets it back to false.
     */
    private boolean launching = false;
    private RequestBuilder requestBuilder = null;
    private SecurityManager statusReporter = null;
    /**
     * Entry being resolved or downloaded; the callbacks read it, so it must be set by
     * downloadNextLib before any request for it is sent.
     */
    private DownloadInfo currentLib = null;
    private LibLoader downloadHelper = null;


    /**
     * Status codes passed to ResultCallback.onResult and kept in status.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_LIST_AVAILABLE = 2;
    public static final int STATUS_OK = 3;
    public static final int STATUS_ERROR = 4;

    /**
     * Read once by the constructor, which resets it and wipes all libs instead of starting
     * downloads.
     */
    static boolean deleteLibsOnLoad = false;


    private static HSSLibraryManager instance = null;

    /**
     * Set at the end of construction; until then savePrefs does nothing, and hasLibList and
     * hasAllLibs2 report false unless local certificates exist.
     */
    private boolean loaded = false;

    /**
     * Private: the single instance is built by init.
     */
    private HSSLibraryManager(HSSAgent hssAgent, DownloadConfig config) {
        agent = hssAgent;
        requestBuilder = new RequestBuilder();
        requestSender = HssRequestManager.getInstance();
        downloader = Downloader.getInstance();
        statusReporter = SecurityManager.getInstance();
        // Runs before loaded is set, so hasAllLibs2 inside loadPrefs returns false (without local
        // certificates) and status becomes STATUS_NONE even when the stored list is complete.
        loadPrefs();
        context = hssAgent.getContext();
        downloadHelper = new LibLoader(this.context, config.retryCount);
        synchronized (this) {
            loaded = true;
        }
        // do we need to delete all libs
        if (deleteLibsOnLoad) {
            HSSLogger.error("HSSLibraryManager", "asked to delete libs on load");
            deleteLibsOnLoad = false;
            deleteLibs();
        } else {
            // Downloads start automatically only when the agent runs in secure mode and some
            // library is still missing.
            if (hssAgent.getParams().secure && !hasAllLibs2()) {
                this.launchLibs();
            }
        }
    }


    /**
     * Returns the first entry whose url matches, or a priority 98 entry listing the url among its
     * mirrors; null when none matches.
     */
    private DownloadInfo findLib(String url) {
        DownloadInfo lib = null;
        if (libs != null) {
            // An empty list while hasAllLibs2 is true (for example with local certificates)
            // reloads the stored list before searching; loadPrefs may replace the libs object, so
            // the lock below is taken on the new one.
            if (hasAllLibs2() && libs.isEmpty()) {
                // has all libs (from prefs), but not from list ? reload the list
                this.loadPrefs();
            }
            synchronized (libs) {
                for (Iterator iterator = libs.iterator(); iterator.hasNext(); ) {
                    DownloadInfo l = (DownloadInfo) iterator.next();
                    if (l.getUrl().equals(url)) {
                        lib = l;
                        break;
                    } else if (l.getPriority() == 98 && l.getMirrors() != null) {
                        for (String m : l.getMirrors()) {
                            if (m.equals(url)) {
                                return l;
                            }
                        }
                    }
                }
            }
        } else if (hasAllLibs2()) {
            this.loadPrefs();
            lib = null;
        } else {
            lib = null;
        }
        return lib;
    }

    /**
     * utility to notify listeners of sdk status change
     *
     * @param s
     */
    private void notifyStatus(int s) {
        // status is updated before any callback runs, so a listener that queries the manager sees
        // the new value.
        status = s;
        // Iterates over a copy so a listener may add or remove listeners during its callback.
        ArrayList lsts = new ArrayList(listeners);
        HSSLogger.debug("HSSLibraryManager", "broadcast library status change to " + lsts.size() + " listeners");
        for (Iterator iterator = lsts.iterator(); iterator.hasNext(); ) {
            ResultCallback l = (ResultCallback) iterator.next();
            // Each listener is isolated: an exception from one is printed and the rest are still
            // notified.
            try {
                l.onResult(s, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * /!\ BLOCKING
     *
     * @param a
     * @param config
     */
    static void init(HSSAgent a, DownloadConfig config) {
        // Only the first call builds the instance; later calls, whatever their arguments, are
        // ignored.
        if (instance == null) {
            instance = new HSSLibraryManager(a, config);
        }
    }

    /**
     * reload prefs from crypto manager
     */
    private void loadPrefs() {
        // Rebuilds prefs and, when prefs say a list exists, the libs list from the CryptoManager;
        // on total failure prefs become an empty PrefFile.
        CryptoManager crMgr = CryptoManager.getInstance();

        if (crMgr == null) {
            HSSLogger.warn("HSSLibraryManager", "could not get crypto manager !");
        } else {
            try {
                if (crMgr.hasEntry("HSSLibraryPrefs")) {
                    HSSLogger.debug("HSSLibraryManager", "preferences exist");
                    try {
                        // First try loadData with false as its second argument; any exception
                        // falls back to the true variant, and if that also throws an empty
                        // PrefFile is used and event 3 is logged.
                        prefs = new PrefFile(crMgr.loadData("HSSLibraryPrefs", false));
                    } catch (Exception e) {
                        // something went wrong, try the encr
                        try {
                            prefs = new PrefFile(crMgr.loadData("HSSLibraryPrefs", true));
                        } catch (Exception e2) {
                            // seriuous error
                            prefs = new PrefFile();
                            if (SecurityManager.getInstance() != null) {
                                SecurityManager.getInstance().logEvent(3, "HSSLibraryManager could not load its preferences");
                            }
                        }
                    }
                    // The stored list is read only when the hasLibList flag is set, so a list left
                    // in storage after the flag was cleared is ignored.
                    if (prefs.getBoolean("hasLibList", false)) {
                        HSSLogger.debug("HSSLibraryManager", "we have the list of libs");
                        byte[] data = crMgr.loadData("HSSLibsList", false);
                        if (data == null) {
                            data = crMgr.loadData("HSSLibsList", true);
                        }
                        if (data != null) {
                            ByteArrayInputStream bIn = new ByteArrayInputStream(data);
                            try {
                                ObjectInputStream oIn = new ObjectInputStream(bIn);
                                // Replaces the list object; if deserialization fails, libs keeps
                                // its previous contents and status is left unchanged.
                                libs = (List) oIn.readObject();
                                // mark as done or not
                                if (hasAllLibs2()) {
                                    status = STATUS_OK;
                                } else {
                                    status = STATUS_NONE;
                                }
                            } catch (StreamCorruptedException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    //new prefs
                    prefs = new PrefFile();
                }
            } catch (Exception e) {
                // Any other failure, including hasEntry throwing, leaves empty preferences.
                e.printStackTrace();
                prefs = new PrefFile();
            }
        }
    }

    /**
     * store libs and prefs into crypto manager
     */
    private void savePrefs() {
        // Avoids overwriting stored preferences with half-built state while the constructor is
        // still running.
        synchronized (this) {
            if (!loaded) {
                HSSLogger.error("HSSLibraryManager", "not saving preferences, not loaded yet");
                return;
            }
        }

        //save prefs into crypto manager
        try {
            synchronized (prefs) {
                CryptoManager.getInstance().storeData(prefs.toBytes(), "HSSLibraryPrefs");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // save lib list
        if (libs != null && libs.size() > 0) {
            synchronized (libs) {
                // using object ser/deser
                ByteArrayOutputStream bOut = new ByteArrayOutputStream();
                try {
                    // The whole list is stored with Java serialization, so DownloadInfo must stay
                    // serializable for loadPrefs to read it back.
                    ObjectOutputStream oOut = new ObjectOutputStream(bOut);
                    oOut.writeObject(libs);
                    if (!CryptoManager.getInstance().storeData(bOut.toByteArray(), "HSSLibsList")) {
                        HSSLogger.error("HSSLibraryManager", "Could not save lib list");
                        if (SecurityManager.getInstance() != null) {
                            SecurityManager.getInstance().logEvent(3, "could not save data");
                        }
                    }
                    oOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * test if we have list of libs yet
     *
     * @return
     */
    private boolean hasLibList() {
        // Answers from the hasLibList flag in prefs, not from the list contents.
        boolean hasLibs = false;
        if (libs != null && loaded) {
            // we now get it (or not) from the prefs file
            hasLibs = prefs.getBoolean("hasLibList", false);
        }
        return hasLibs;
    }

    /**
     * Picks the first entry in list order that is not completed; with none left it finishes the
     * run, otherwise it asks the server for that entry's download URL.
     */
    private void downloadNextLib() {
        currentLib = null;
        synchronized (libs) {
            for (Iterator iterator = libs.iterator(); iterator.hasNext(); ) {
                DownloadInfo l = (DownloadInfo) iterator.next();
                if (!l.isCompleted()) {
                    currentLib = l;
                    break;
                }
            }
        }

        // Every entry is completed: set hasAllLibs, persist, report STATUS_OK and allow a new
        // launch.
        if (currentLib == null) {
            // done downloading
            prefs.putBoolean("hasAllLibs", true);
            savePrefs();
            HSSLogger.info("HSSLibraryManager", "download next lib : has all libs now : " + libs.size());

            notifyStatus(STATUS_OK);
            launching = false;
        } else if (currentLib.isCancelled()) {
            startLibDownload();
        } else {
            // Records the current time on the entry through setTotalBytes before the URL request.
            currentLib.setTotalBytes(System.currentTimeMillis());
            // we have a lib to download
            // first : query for the real url to use
            HashMap headers = new HashMap();

            // The reply comes back through onDataReceived and is recognized by libUrlRequestId.
            requestSender.addListener(this);
            libUrlRequestId = requestSender.enqueueRequest("libUrlReq", "hss-lite/device", RequestBuilder.buildGetLibUrl(currentLib.getIndex(), currentLib.getUrl(), statusReporter.buildKeyXml()), headers);

        }
    }

    static HSSLibraryManager getInstance() {
        return instance;
    }

    /**
     * start download of current lib depending on its priority
     */
    private void startLibDownload() {
        // Enqueues the download of currentLib under a random 16-character file name; priority 2
        // libraries come back as in-memory data, others through downloadHelper as a file path,
        // both in onRequestComplete.
        try {
            HSSLogger.debug("HSSLibraryManager", "launch download of current lib with name " + currentLib.getUrl());
            String fileName = Generator.randomString(16);

            // Saves progress first, so the URL and MD5 just stored on currentLib survive a
            // restart.
            savePrefs();
            final HashMap headers = new HashMap();
            // Both headers come from HSSAuthentManager; if it throws, the catch below ends the run
            // with STATUS_ERROR.
            headers.put("X-Lgy-Hss-A", HSSAuthentManager.getInstance().getDeviceIdHash());
            headers.put("X-Lgy-Hss-Device-Id", HSSAuthentManager.getInstance().getDeviceId());

            currentLib.setTotalBytes(System.currentTimeMillis());
            if (currentLib.getPriority() == 2) {
                // use the normal loader : the lib will be saved into the crypto manager
                downloader.addListener(this);
                // Priority 2: plain download; onRequestComplete takes the MD5 of the received
                // bytes and stores them in the CryptoManager under the library url.
                libDownloadId = downloader.enqueue(fileName, currentLib.getPath(), 0, null, 0, headers);
                HSSLogger.debug("HSSLibraryManager", "launched download of current lib with name " + currentLib.getUrl() + ", reqId : " + libDownloadId);
            } else {
                downloader.addListener(this);
                // Other priorities go through downloadHelper; onRequestComplete reads the checksum
                // of the resulting file and keeps its path.
                libDownloadId = downloader.enqueue(fileName, currentLib.getPath(), 0, null, 0, downloadHelper, true, headers);
                HSSLogger.debug("HSSLibraryManager", "launched download of current lib with name " + currentLib.getUrl() + ", reqId : " + libDownloadId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            launching = false;
            notifyStatus(STATUS_ERROR);
        }
    }

    @Override
    public void onPartReceived(int reqId, ErrorInfo errInfo) {
        // A partial-reply error on any of the three requests aborts the run; hasLibList is cleared
        // in memory but not saved here.
        if (reqId == libsRequestId || reqId == libUrlRequestId || reqId == libDownloadId) {
            // one of our requests failed, give up
            prefs.putBoolean("hasLibList", false);
            launching = false;
            notifyStatus(STATUS_ERROR);
        }
    }

    @Override
    public void onRequestError(int reqId, DownloadError error, String errMsg, byte[] headers, Header[] resHead) {
        // Only download failures are handled; both flags are cleared and saved, so the next
        // launchLibs fetches the list again.
        if (reqId == libDownloadId) {
            HSSLogger.error("HSSLibraryManager", "error downloading lib " + currentLib.getUrl() + " because of error " + error.name() + " : " + errMsg);
            if (headers != null) {
                try {
                    HSSLogger.error("HSSLibraryManager", "response from server: " + new String(headers));
                } catch (Exception e) {
                }
            }
            prefs.putBoolean("hasLibList", false);
            prefs.putBoolean("hasAllLibs", false);
            savePrefs();
            launching = false;
            notifyStatus(STATUS_ERROR);
        }
    }

    @Override
    public void onRequestStarted(int rID, String cancelReason) {
    }

    @Override
    public void onDataReceived(int requestID, byte[] data, String contentType) {
        // this is called when we receive list of libs, a response to requests to get the lib urls, or a downloaded lib
        if (requestID == libsRequestId || requestID == libUrlRequestId) {
            // parse xml to get the list of libs to download
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Reply to the URL query: the manifest gives the file URL, kept as the path, and the
            // MD5, kept in the name field that later digests are compared with.
            if (requestID == libUrlRequestId) {
                try {
                    SAXParser saxParser = factory.newSAXParser();
                    ManifestHandler handler = new ManifestHandler();
                    saxParser.parse(new ByteArrayInputStream(data), handler);
                    if (handler.getResponseStatus() != 0) {
                        throw new Exception("wrong response status");
                    } else {
                        currentLib.setPath(handler.getFileUrl());
                        currentLib.setName(handler.getMd5());
                        // A nonzero status or an empty URL throws, and the catch below ends the
                        // run with STATUS_ERROR.
                        if (currentLib.getPath() == null || TextUtils.isEmpty(currentLib.getPath())) {
                            throw new Exception("url is empty");
                        } else {
                            startLibDownload();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    launching = false;
                    notifyStatus(STATUS_ERROR);
                }
            } else {
                // parse the config files for lib
                try {
                    SAXParser saxParser = factory.newSAXParser();
                    LibraryListParser handler = new LibraryListParser();
                    saxParser.parse(new ByteArrayInputStream(data), handler);
                    if (handler.getResponseStatus() != 0) {
                        throw new Exception("wrong response status");
                    } else {
                        List newList = handler.getLibs();
                        HSSLogger.debug("HSSLibraryManager", "got " + newList.size() + " libs in the response, looking at how many we need to keep");
                        // merge the new list with the current one : a lib whose name changed or which was not completed is replaced
                        for (Iterator iterator = newList.iterator(); iterator.hasNext(); ) {
                            DownloadInfo newLib = (DownloadInfo) iterator.next();
                            // find if we have it already in our list
                            int pIndex = -1;
                            synchronized (libs) {
                                pIndex = libs.indexOf(newLib);
                            }
                            if (pIndex >= 0) {
                                DownloadInfo lastLib;
                                synchronized (libs) {
                                    lastLib = (DownloadInfo) libs.get(pIndex);
                                }
                                // Example: a stored entry that is completed with MD5 A and comes
                                // back with A is kept, so downloadNextLib skips it; if it comes
                                // back with B, or was never completed, the new entry replaces it
                                // and is downloaded again. Entries missing from the new list stay.
                                if (lastLib.getName() == null || !lastLib.getName().equals(newLib.getName()) || !lastLib.isCompleted()) {
                                    // changed id or we were not done downloading :replace
                                    synchronized (libs) {
                                        libs.set(pIndex, newLib);
                                    }
                                }
                                // else the lib is the same, we won't replaec its position so that we keep the status and download id
                            } else {
                                // new lib, add to our list
                                synchronized (libs) {
                                    libs.add(newLib);
                                }
                            }
                        }
                        // final check for errors
                        if (libs == null || libs.isEmpty()) {
                            launching = false;
                            HSSLogger.error("HSSLibraryManager", "No libs to download -> error");
                            prefs.putBoolean("hasLibList", false);
                            notifyStatus(STATUS_ERROR);
                        } else {

                            HSSLogger.info("HSSLibraryManager", "got " + libs.size() + " libs");
                            // The flag is saved before downloads start, so a restart resumes from
                            // the stored list instead of asking for it again.
                            prefs.putBoolean("hasLibList", true);
                            savePrefs();
                            notifyStatus(STATUS_LIST_AVAILABLE);
                            downloadNextLib();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    launching = false;
                    prefs.putBoolean("hasLibList", false);
                    notifyStatus(STATUS_ERROR);
                }
            }
        } else if (requestID == libDownloadId) {
            // In-memory data delivered for the download id is accepted only when its MD5 equals
            // the value stored in the entry's name; on mismatch the run stops without saving.
            if (!CUtils.digest(data, "MD5").equals(currentLib.getName())) {
                launching = false;
                prefs.putBoolean("hasLibList", false);
                notifyStatus(STATUS_ERROR);
            } else {
                // Stored under the library url, which is the key later used to look it up.
                CryptoManager.getInstance().storeData(data, currentLib.getUrl());
                // mark as downloaded
                currentLib.setCompleted(true);
                savePrefs();
                downloadNextLib();
            }
        }
    }

    @Override
    public void onRequestComplete(int id, byte[] data, String filepath, Header[] resHeaders) {
        // lib download responses
        if (id == libDownloadId) {
            HSSLogger.debug("HSSLibraryManager", "download of lib " + currentLib.getUrl() + " completed");
            String libChkSum = null;
            if (currentLib.getPriority() == 2) {
                // the lib has been downloaded in memory : check its content before saving it
                libChkSum = CUtils.digest(data, "MD5");
            } else {
                try {
                    // For file downloads the checksum comes from CUtils.nMS on the file path; an
                    // exception leaves it null, which counts as a mismatch below.
                    libChkSum = CUtils.nMS(filepath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A missing or different checksum wipes the downloaded file and ends the run with
            // STATUS_ERROR.
            if (libChkSum == null || !libChkSum.equals(currentLib.getName())) {
                HSSLogger.error("HSSLibraryManager", "wront md5 for lib " + currentLib.getUrl());
                // delete this lib
                prefs.putBoolean("hasLibList", false);
                FileUtils.wipeFile(filepath);
                launching = false;
                notifyStatus(STATUS_ERROR);
            } else {
                if (currentLib.getPriority() == 2) {
                    HSSLogger.debug("HSSLibraryManager", "saving lib " + currentLib.getUrl() + " into crypto manager");
                    CryptoManager.getInstance().storeData(data, currentLib.getUrl());
                } else {
                    // lib was downloaded to a file : keep its path
                    currentLib.setChecksum(filepath);
                }

                // mark as downloaded
                currentLib.setCompleted(true);
                savePrefs();

                // startLibDownload adds the listener again for the next download.
                downloader.removeListener(this);
                downloadNextLib();
            }
        }
    }

    /**
     * register status update listener
     *
     * @param l
     */
    final void addListener(ResultCallback l) {
        listeners.add(l);
    }

    /**
     * checks if we have downloaded all required libs
     *
     * @return
     */
    final boolean hasAllLibs2() {
        // Local certificates make every library count as present, whatever the list holds.
        if (HSSAgent.hasLocalCertificates()) {
            return true;
        } else if (libs != null && loaded) {
            // True only when every entry is completed, the hasAllLibs flag is set and the list is
            // non-empty; example: three completed entries with the flag cleared by onRequestError
            // give false.
            synchronized (libs) {
                for (Iterator iterator = libs.iterator(); iterator.hasNext(); ) {
                    DownloadInfo l = (DownloadInfo) iterator.next();
                    if (!l.isCompleted()) {
                        return false;
                    }
                }
            }
            HSSLogger.debug("HSSLibraryManager", "hasAllLibs() ? " + (prefs.getBoolean("hasAllLibs", false) && libs.size() > 0) + " count: " + libs.size());
            return prefs.getBoolean("hasAllLibs", false) && libs.size() > 0;
        } else {
            return false;
        }
    }

    /**
     * Ask to get and download lib list
     */
    final synchronized void launchLibs() {
        // Synchronized with the launching flag so concurrent calls start at most one run.
        HSSLogger.debug("HSSLibraryManager", "launchLibs");
        if (launching) {
            HSSLogger.warn("HSSLibraryManager", "already running");
        } else {
            // Refuses when checkRooted() returns false or isBlocked() is true; launching is left
            // false, so a later call may try again.
            if (!SecurityManager.getInstance().checkRooted() || SecurityManager.getInstance().isBlocked()) {
                HSSLogger.error("HSSLibraryManager", "cannot launch download of libs");
                notifyStatus(STATUS_ERROR);
            } else {
                launching = true;
                // Without a stored list the server is asked first; otherwise downloads resume
                // straight from the stored list.
                if (!hasLibList()) {
                    HSSLogger.debug("HSSLibraryManager", "will retrieve lib list");
                    // first load list of libs
                    HashMap headers = new HashMap();

                    requestSender.addListener(HSSLibraryManager.this);
                    libsRequestId = requestSender.enqueueRequest("libsReq", "hss-lite/device", RequestBuilder.buildGetLibs(), headers);
                } else {
                    // start downloading libs
                    notifyStatus(STATUS_LIST_AVAILABLE);
                    downloadNextLib();
                }
            }
        }
    }

    final void removeListener(ResultCallback l) {
        listeners.remove(l);
    }

    /**
     * deletes the downloaded libs and resets the stored state
     */
    final void deleteLibs() {
        // simply delete everything
        HSSLogger.warn("HSSLibraryManager", "will download libs again !");
        if (launching == true) {
            if (launching) {
                // Clearing the ids makes late replies to those requests fall through every
                // callback check.
                libUrlRequestId = -1;
                libsRequestId = -1;
                launching = false;
                notifyStatus(STATUS_NONE);
                // The download is cancelled only when a list is known.
                if (hasLibList()) {
                    // stop current download
                    downloader.cancel(libDownloadId, false, true);
                }

            }

        }
        if (libs != null) {
            synchronized (libs) {
                if (libs != null) {
                    // Records a statistic that the certificates were removed before the files go.
                    HashMap stats = new HashMap();
                    stats.put("e", "hsssdk");
                    stats.put("m", "drm-certicates-removed");
                    StatsManager.getInstance().addStat(1, stats);
                    // delete also existing files
                    for (Iterator iterator = libs.iterator(); iterator.hasNext(); ) {
                        DownloadInfo l = (DownloadInfo) iterator.next();
                        try {
                            // Only file-based entries have a path in the checksum field; libraries
                            // held in the CryptoManager are not removed here.
                            if (l.getChecksum() != null) {
                                File f = new File(l.getChecksum());
                                f.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // now, clear list
                    libs.clear();
                }
            }
            // delete persistent data
            prefs.putBoolean("hasAllLibs", false);
            prefs.putBoolean("hasLibList", false);
            savePrefs();
        }
        savePrefs();
    }

    /**
     * get library path : used to get the sob lib path
     *
     * @param name
     * @return
     */
    String getLibPath(String url) {
        // Returns the stored file path of the matching entry, or null when none matches or when
        // the entry never got a file path.
        DownloadInfo l = findLib(url);
        String ret = null;
        if (l != null) {
            ret = l.getChecksum();
        }
        return ret;
    }

    /**
     * @param url - the url of the lib for which we want to know if it should be loaded using a SOB or not
     * @return true if the lib should be loaded from a memory blob
     */
    boolean isLibInSob(String url) {
        // True only for a matching entry with priority 98.
        DownloadInfo l = findLib(url);
        return l != null && l.getPriority() == 98;
    }

    /**
     * Checks the md5 of a downloaded lib and loads it
     *
     * @param url
     * @return : 1 if the lib was loaded, 0 otherwise
     */
    public int loadLibrary(String url) {
        // Returns 1 only when all libraries are present, the entry is found, its priority is not
        // 98, isResumable is false, the file MD5 equals the stored name and System.load succeeds;
        // otherwise 0.
        int ok = 0;
        if (hasAllLibs2()) {
            DownloadInfo l = findLib(url);
            if (l != null) {
                if (l.getPriority() == 98) {
                    HSSLogger.error("HSSLibraryManager", "SOB no longer supported!");
                } else {
                    if (l.isResumable()) {
                        // encrypted libs can't be loaded anymore
                        HSSLogger.error("HSSLibraryManager", "encrypted libs are no longer supported!");
                    } else {
                        // check the md5 and load normally
                        try {
                            String md5 = CUtils.nMS(l.getChecksum());
                            // A mismatch logs event 3 and returns 0 at once, without the later
                            // "could not load" event.
                            if (md5 == null || !md5.equals(l.getName())) {
                                statusReporter.logEvent(3, "wrong md5 for lib " + l.getUrl());
                                return ok;
                            } else {
                                try {
                                    System.load(l.getChecksum());
                                    ok = 1;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } catch (UnsatisfiedLinkError e) {
                                    e.printStackTrace();
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (ok != 1) {
                            statusReporter.logEvent(3, "could not load " + l.getUrl());
                        }
                    }
                }
            }
        }
        return ok;
    }
}
