/*
 * Keeps the locally cached information pages and their timestamps. init must run before
 * getInstance, which otherwise returns null. The constructor loads the preference file from
 * CryptoManager storage and picks a base directory on external storage. As a Downloader listener,
 * it matches each finished or failed session id against three request ids, writes downloaded bytes
 * under baseDir and records a local timestamp. It unregisters itself once no id is pending, and
 * every preference change is written back through savePrefs at once.
 */
package com.orange.vode.fr.vode.image;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.cytavex.tools.data.utils.PrefFile;
import com.cytavex.tools.network.Downloader;
import com.cytavex.tools.network.errors.DownloadError;
import com.cytavex.tools.network.listeners.ResponseListener;
import com.cytavex.tools.security.CryptoManager;
import com.orange.vode.fr.vode.utils.VodeUrls;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;

public class InformationManager implements ResponseListener {
    private static InformationManager instance = null;
    private String baseDir;
    private Downloader requestManager;
    private String baseUrl = "http://vod-qualif-ott.dev.example/media/vode";
    /**
     * Each request id is -1 while no request of that kind is pending, and the callbacks compare
     * incoming session ids against these three.
     */
    private int offerRequestId = -1;
    private int legalRequestId = -1;
    private int cgvRequestId = -1;
    private Context context = null;
    private PrefFile prefs = null;
    private boolean enabled = true;
    private String faqPath = null;
    private String mlsPath = null;
    private String cgvPath = null;
    private int retryCount = 0;

    public static InformationManager getInstance() {
        return instance;
    }

    private InformationManager(Context context) {
        super();
        this.requestManager = Downloader.getInstance();
        this.context = context;
        loadPrefs();

        // From API level 8, the app-specific external cache directory is looked up by reflection.
        // If that throws, or on older releases, a VODM folder at the external storage root is
        // used.
        if (Build.VERSION.SDK_INT >= 8) {
            try {
                baseDir = ((File) context.getClass().getMethod("getExternalCacheDir", (Class[]) null).invoke(context, (Object[]) null)).getAbsolutePath();
            } catch (Exception ex) {
                ex.printStackTrace();
                baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VODM";
            }
        } else {
            baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VODM";
        }
        try {
            // mkdirs returns false when the directory already exists, so the result is only logged
            // and never acted on.
            boolean created = new File(baseDir + "default").mkdirs();
            Log.v("InformationManager", "dir " + baseDir + "created? " + created);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.i("InformationManager", "mBaseDir " + baseDir);
    }

    /**
     * Only the first call creates the instance. Later calls, even with another context, keep the
     * first one.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new InformationManager(context);
        }
    }

    /**
     * An absent entry, or one whose data does not parse as JSON, is replaced by an empty
     * preference file that is saved at once.
     */
    private void loadPrefs() {
        CryptoManager crypto = CryptoManager.getInstance();
        if (crypto.hasEntry("informationPrefs")) {
            try {
                prefs = new PrefFile(crypto.loadData("informationPrefs", false));
            } catch (JSONException ex) {
                prefs = new PrefFile();
                savePrefs();
            }
        } else {
            prefs = new PrefFile();
            savePrefs();
        }
    }

    /**
     * The value is in seconds, and getFirstLaunchDelay reads it back with 5 as the default.
     */
    public void setFirstLaunchDelay(int seconds) {
        prefs.putInt("ORANGECAST_FIRSTLAUNCH_DELAY", seconds);
        savePrefs();
    }

    @Override
    public void onRequestError(int sessionId, DownloadError error, String privateId, byte[] rawData, Header[] headers) {
        Log.e("InformationManager", "onRequestError " + error);
        if (sessionId == offerRequestId) {
            offerRequestId = -1;
            saveOfferTimestamp(0);
        } else if (sessionId == legalRequestId) {
            legalRequestId = -1;
            saveLegalTimestamp(0);
        } else if (sessionId == cgvRequestId) {
            cgvRequestId = -1;
            saveCgvTimestamp(0);
        }
        // Only when no request is pending (all three ids negative) is this object passed to
        // requestManager.removeListener.
        if ((offerRequestId < 0) && (legalRequestId < 0) && (cgvRequestId < 0)) {
            requestManager.removeListener(this);
        }
    }

    @Override
    public void onRequestStarted(int sessionId, String privateId) {
    }

    @Override
    public void onRequestComplete(int sessionId, byte[] content, String privateId, Header[] headers) {
        Log.e("InformationManager", "onRequestComplete");
        if (sessionId == legalRequestId) {
            Log.i("InformationManager", "request Legal Complete");
            try {
                com.cytavex.tools.data.utils.FileUtils.writeFile(baseDir + "/info/mentions_legales_vod.txt", content);
                saveLegalTimestamp(getDistantLegalTimestamp());
            } catch (IOException e) {
                e.printStackTrace();
            }
            legalRequestId = -1;
        } else if (sessionId == offerRequestId) {
            Log.i("InformationManager", "request idOffer Complete");
            try {
                com.cytavex.tools.data.utils.FileUtils.writeFile(baseDir + "/info/en_savoir_plus_vod.txt", content);
                saveOfferTimestamp(getDistantOfferTimestamp());
            } catch (IOException e) {
                e.printStackTrace();
            }
            offerRequestId = -1;
        } else if (sessionId == cgvRequestId) {
            Log.i("InformationManager", "request idCGVFull Complete");
            try {
                com.cytavex.tools.data.utils.FileUtils.writeFile(baseDir + "/cgv_vodew_android.html", content);
                saveCgvTimestamp(getDistantCgvTimestamp());
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            cgvRequestId = -1;
        }
        // While any request is still pending, the listener stays registered.
        if ((offerRequestId < 0) && (legalRequestId < 0) && (cgvRequestId < 0)) {
            Log.i("InformationManager", "removeListener");
            requestManager.removeListener(this);
        }
    }

    /**
     * Timestamps are stored as longs, and 0 is written after a failed download.
     */
    public void saveOfferTimestamp(long timestamp) {
        prefs.putLong("localTimeStampOffer", timestamp);
        savePrefs();
    }

    public void savePrefs() {
        // The whole preference file is stored under the same informationPrefs entry that loadPrefs
        // reads.
        CryptoManager.getInstance().storeData(prefs.toBytes(), "informationPrefs");
    }

    public void saveLegalTimestamp(long timestamp) {
        prefs.putLong("localTimeStampOffer", timestamp);
        savePrefs();
    }

    public String getCgvUrl() {
        // The three page URLs are built the same way from VodeUrls parts and differ only in file
        // name. None of them uses baseUrl.
        return VodeUrls.vodBaseUrl + "/" + VodeUrls.mediaPath + "/" + VodeUrls.vodeFolder + "/cgv_vodew_android.html";
    }

    public void saveCgvTimestamp(long timestamp) {
        prefs.putLong("localTimeStampCGVFull", timestamp);
        savePrefs();
    }


    public String getFaqUrl() {
        return VodeUrls.vodBaseUrl + "/" + VodeUrls.mediaPath + "/" + VodeUrls.vodeFolder + "/faq_vodew_android.html";
    }

    public String getMlsUrl() {
        return VodeUrls.vodBaseUrl + "/" + VodeUrls.mediaPath + "/" + VodeUrls.vodeFolder + "/mls_vodew_android.html";
    }

    public long getDistantOfferTimestamp() {
        // Distant timestamps default to Long.MAX_VALUE when absent. After a download, that value
        // is then copied in as the local timestamp.
        return prefs.getLong("distantTimeStampOffer", Long.MAX_VALUE);
    }

    public long getDistantLegalTimestamp() {
        return prefs.getLong("distantTimeStampOffer", Long.MAX_VALUE);
    }

    public long getDistantCgvTimestamp() {
        return prefs.getLong("distantTimeStampCGVFull", Long.MAX_VALUE);
    }

    public long getFirstLaunchDelay() {
        // Stored with putInt and widened to long on return, with a default of 5.
        return prefs.getInt("ORANGECAST_FIRSTLAUNCH_DELAY", 5);
    }
}
