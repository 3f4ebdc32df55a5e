/*
 * Fronts a native DRM context for the player. init builds the singleton, loads the lgyhss library
 * and creates the files/drm directory. isReady lazily loads the native player stack, creates the
 * SDRM context (retrying once after wiping sdrm.dat) and wraps its DRM context in MSDrmWrapper.
 * decode, verifyLicense, setKey and getConstraints forward to that wrapper; only decode calls
 * isReady itself. As the registered DRMCredentialsHandler, it answers the native side's getData,
 * saveData and getTime from CryptoManager, the app assets and ServerClock.
 */
package com.cytavex.hss;

import android.content.Context;
import android.content.res.AssetManager;

import com.cytavex.drm.Constraints;
import com.cytavex.drm.MSDrmWrapper;
import com.cytavex.hss.exceptions.DownloadException;
import com.cytavex.splayer.DRMCredentialsHandler;
import com.cytavex.splayer.LgySDRMPlayer;
import com.cytavex.tools.data.utils.FileUtils;
import com.cytavex.tools.security.CryptoManager;
import com.cytavex.tools.security.utils.CUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

class LgyDRMHandler extends KeyedDecoder implements DRMCredentialsHandler {
    private static LgyDRMHandler instance = null;
    private Context context = null;
    private String cachedKey = null;
    /**
     * Native context handle; 0 means not created yet, which isReady uses to decide whether to
     * prepare it.
     */
    private int sdrmContext = 0;
    /**
     * Null until isReady creates a context whose retrieved DRM context is nonzero.
     */
    private MSDrmWrapper drmWrapper = null;

    private LgyDRMHandler(Context ctx) {
        context = ctx;
        // Loaded at construction, so a missing library makes init fail with UnsatisfiedLinkError.
        System.loadLibrary("lgyhss");
    }

    public static LgyDRMHandler getInstance() {
        return instance;
    }

    public static void init(Context ctx) {
        // Only the first call builds the instance and directory; a failing mkdirs is ignored.
        if (instance == null) {

            instance = new LgyDRMHandler(ctx);
            try {
                new File("/data/data/" + ctx.getPackageName() + "/files/drm").mkdirs();
            } catch (Exception e) {
                // assume dir exists
            }
        }
    }

    /**
     * Reads the whole asset in 64-byte chunks; returns null if opening or reading throws
     * IOException.
     */
    private byte[] readAsset(String name) {
        AssetManager am = context.getAssets();
        InputStream is = null;

        byte buf[] = new byte[0x40];
        int count;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            is = am.open(name);
            while ((count = is.read(buf, 0, 0x40)) > 0) {
                baos.write(buf, 0, count);
            }
            return baos.toByteArray();
        } catch (IOException e) {
            HSSLogger.error("LgyDRMHandler ", "could not read asset " + name + " : " + e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return null;
    }

    private native int jni_get_lib_callback();

    public final int verifyLicense(byte[] license) {
        int status = 0;
        // Returns the wrapper's status code; the text written into the StringBuffer is discarded.
        status = drmWrapper.installLicense(license, new StringBuffer());
        return status;

    }

    /**
     * Opens the given header and generates a challenge with the given custom data, returns null on failure
     */
    @Override
    public final String decode(byte[] psshData, byte[] customData, StringBuffer customData2) {
        // The result is ignored; if preparation failed, drmWrapper stays null and the check below
        // returns null.
        isReady();
        String licenseResponse = null;
        if (drmWrapper != null && drmWrapper.openHeader(psshData) == 0) {
            // bug fix : if custom data is empty, pass null to avoid crash on wrong implementation
            StringBuffer licenseUrl = new StringBuffer();
            // An empty array becomes null before generateChallenge; a null array is passed
            // unchanged.
            if (customData != null && customData.length == 0) {
                HSSLogger.warn("LgyDRMHandler ", "fixing bug with empty custom data");
                customData = null;
            }
            if (customData2 == null) {
                customData2 = new StringBuffer();
            }
            StringBuffer laSigMethod = new StringBuffer();
            int result = drmWrapper.generateChallenge(customData, licenseUrl, customData2, laSigMethod);
            // The header is released after the challenge whether or not generation succeeded.
            drmWrapper.release();

            if (result == 0) {
                // The returned string is what generateChallenge wrote into licenseUrl, kept only
                // when it returned 0.
                licenseResponse = licenseUrl.toString();
            }
        }
        return licenseResponse;
    }

    /**
     * Delete licenses
     */
    @Override
    public final void setKey(String key) {
        // The key is passed as the content id whose licenses are deleted; null does nothing.
        if (key != null) {
            HSSLogger.debug("LgyDRMHandler ", "deleted " + drmWrapper.deleteLicenses(key) + " licenses for content " + key);
        }
    }

    /**
     * Gets information about the rights and license of a media item
     */
    public final LicenseWindow getConstraints(byte[] psshData) {
        drmWrapper.openHeader(psshData);
        Constraints constraints = new Constraints();
        // A nonzero rights check gives null; otherwise count, start, end, key id and the
        // change-after-first-play flag form the window.
        if (drmWrapper.checkRights(constraints) != 0) {
            return null;
        } else {
            return new LicenseWindow(constraints.getCount(), constraints.getStart(), constraints.getEnd(), drmWrapper.getKid(), constraints.isChangeAfterFirstPlay());
        }
    }

    /**
     * Get ready state
     */
    @Override
    public final boolean isReady() {
        // A nonzero handle means the context was already created, so the libraries are not loaded
        // again.
        if (this.sdrmContext != 0) {
            HSSLogger.debug("LgyDRMHandler ", "ensure agent ready : already loaded");
            return true;
        } else {
            HSSLogger.debug("LgyDRMHandler ", "ensure agent ready : will prepare splayer context");
            try {

                new File("/data/data/" + context.getPackageName() + "/files/drm").mkdirs();
                // openssl and the two player libraries load through loadNativeLibrary, the media
                // libraries through loadAndVerifyLibrary; a DownloadException from any of them
                // returns false before a context exists.
                NativeLibLoader.loadNativeLibrary(context, "openssl");
                NativeLibLoader.loadAndVerifyLibrary(context, "avutil");
                NativeLibLoader.loadAndVerifyLibrary(context, "avcodec");
                NativeLibLoader.loadAndVerifyLibrary(context, "avformat");
                NativeLibLoader.loadAndVerifyLibrary(context, "swscale");
                NativeLibLoader.loadAndVerifyLibrary(context, "swresample");
                NativeLibLoader.loadAndVerifyLibrary(context, "avfilter");
                NativeLibLoader.loadAndVerifyLibrary(context, "avdevice");
                NativeLibLoader.loadNativeLibrary(context, "lgyplayer");
                NativeLibLoader.loadNativeLibrary(context, "lgysplayer");
                // The context is stored in files/drm and keyed with the encoded device id from
                // HSSAuthentManager.
                this.sdrmContext = LgySDRMPlayer.createStandaloneSDRMContext("/data/data/" + context.getPackageName() + "/files/drm", CUtils.encode(HSSAuthentManager.getInstance().getDeviceId()), context);
            } catch (DownloadException de) {
                de.printStackTrace();
                return false;
            }
            if (sdrmContext != 0) {
                // Registers this object, so the native side calls getData, saveData and getTime on
                // it.
                LgySDRMPlayer.setCustomDRMCredentialsHandler(sdrmContext, this);
                int mdContext = LgySDRMPlayer.retrieveDRMContext(sdrmContext);
                if (mdContext != 0) {
                    drmWrapper = new MSDrmWrapper(mdContext);
                }
            } else {
                // One retry only: sdrm.dat is wiped and the directory recreated; if the second
                // attempt also gives 0, isReady returns false.
                HSSLogger.error("LgyDRMHandler ", "could not create SDRM context, try to delete store and retry");
                // delete the persistent store and re-init the sdrm
                try {
                    FileUtils.wipeFile("/data/data/" + context.getPackageName() + "/files/drm/sdrm.dat");
                    new File("/data/data/" + context.getPackageName() + "/files/drm").mkdirs();
                    this.sdrmContext = LgySDRMPlayer.createStandaloneSDRMContext("/data/data/" + context.getPackageName() + "/files/drm", CUtils.encode(HSSAuthentManager.getInstance().getDeviceId()), context);
                } catch (DownloadException de) {
                    de.printStackTrace();
                    return false;
                }
                if (sdrmContext != 0) {
                    LgySDRMPlayer.setCustomDRMCredentialsHandler(sdrmContext, this);
                    int mdContext = LgySDRMPlayer.retrieveDRMContext(sdrmContext);
                    if (mdContext != 0) {
                        drmWrapper = new MSDrmWrapper(mdContext);
                    }
                } else {
                    // oups, assume corrupted
                    HSSLogger.error("LgyDRMHandler ", "oups, we really corrupted, aren't we ?");
                }
            }
            return sdrmContext != 0;
        }
    }

    // --  implement custom drm callback

    @Override
    public byte[] getData(String key) {
        HSSLogger.debug("LgyDRMHandler ", "getting certs though HSS : " + key);
        byte[] data = null;
        // With local certificates the four certificate files come from assets; otherwise
        // everything comes from the CryptoManager store.
        boolean isCompileSdkApp = HSSAgent.hasLocalCertificates();
        if (!isCompileSdkApp) {
            // read from hss store
            data = CryptoManager.getInstance().loadData(key, false);
            if (data == null) {
                // check if there is an encr version of the data
                HSSLogger.debug("LgyDRMHandler ", "trying with encr extension");
                // For the four certificate names the lookup is retried with .dat replaced by
                // .encr, e.g. priv.dat becomes priv.encr; any other key is retried unchanged.
                if (key.equals("bgroupcert.dat")) {
                    key = key.replace(".dat", ".encr");
                } else if (key.equals("devcerttemplate.dat")) {
                    key = key.replace(".dat", ".encr");
                } else if (key.equals("priv.dat")) {
                    key = key.replace(".dat", ".encr");
                } else if (key.equals("zgpriv.dat")) {
                    key = key.replace(".dat", ".encr");
                }
                data = CryptoManager.getInstance().loadData(key, false);
            }
        } else {
            // read from assets if present, e lse, try from storage
            boolean isBuiltInAssetsKey = false;
            if (key.equals("bgroupcert.dat")) {
                isBuiltInAssetsKey = true;
            } else if (key.equals("devcerttemplate.dat")) {
                isBuiltInAssetsKey = true;
            } else if (key.equals("priv.dat")) {
                isBuiltInAssetsKey = true;
            } else if (key.equals("zgpriv.dat")) {
                isBuiltInAssetsKey = true;
            }
            // A non-certificate key is read from storage only if it has an entry, trying the false
            // then the true variant; any other key not stored returns null.
            if (!isBuiltInAssetsKey && CryptoManager.getInstance().hasEntry(key)) {
                HSSLogger.debug("LgyDRMHandler ", "getting certs (from storage) though HSS : " + key);
                data = CryptoManager.getInstance().loadData(key, false);
                if (data == null) {
                    data = CryptoManager.getInstance().loadData(key, true);
                }
            } else if (isBuiltInAssetsKey) {
                // otherwise retry from assets
                HSSLogger.debug("LgyDRMHandler ", "getting certs (from assets) though HSS : " + key);
                data = readAsset(key);
            }
        }

        return data;
    }

    @Override
    public long getTime() {
        // Time comes from ServerClock rather than the device clock.
        return ServerClock.getInstance().getTime2();
    }

    @Override
    public void saveData(String key, byte[] data) {
        HSSLogger.debug("LgyDRMHandler ", "saving certs though HSS : " + key);
        // Stores under the same key that getData reads back.
        CryptoManager.getInstance().storeData(data, key);
    }

}
