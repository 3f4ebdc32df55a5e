/*
 * Serializable record of one download as the download manager holds it: request data (URL,
 * referer, user agent, cookies), destination path, byte and percent progress, retry, redirect and
 * error counts, DRM key material and media tracks. Persistent fields survive serialization.
 * Transient fields hold per-run state (runtime flags, packed counters, segment positions, pause
 * and finishing state) and come back as Java defaults (0, false, null) after deserialization,
 * because field initializers do not run then. Persistent flag changes go through addFlag and
 * removeFlag, which ask HSSDownloadManager to schedule a notification; runtime flags and plain
 * setters change state without notifying. For equals, identity is the download id alone.
 */
package com.cytavex.hss;

import com.cytavex.hss.state.DownloadState;
import com.cytavex.hss.state.ProgressStatus;
import com.cytavex.hss.state.TaggedValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Download item that is added to the downloads manager.
 */
public class DownloadItem implements Serializable
{

    @Deprecated
    private String legacyName = null;

    @Deprecated
    private String legacyMessage = "";

    @Deprecated
    private String legacyLabel = "";

    /**
     * Stays -1 until an id is assigned. Because equals compares only this value, two items that
     * both still hold -1 count as equal.
     */
    private long downloadId = -1;

    /**
     * A new item starts as preparing in status and waiting in the queue. The two states are kept
     * in separate fields and are set independently.
     */
    private ProgressStatus status =  ProgressStatus.STATUS_PREPARING;
    private TaggedValue errorCode = null;
    private DownloadState queueState = DownloadState.WAITING;

    private String title = null;

    /**
     * Path where to be saved.
     */
    private String filePath = null;

    /**
     * Download URL
     */
    private String url = null;

    /**
     * Referer
     */
    private String referer = null;

    /**
     * User agent
     */
    private String userAgent = null;

    /**
     * Cookies (field value)
     */
    private String cookies = null;

    /**
     * Media MIME Type
     */
    private String mimeType = null;

    /**
     * Content description.
     */
    private String description = null;

    /**
     * Persistent flags
     */
    private long flags = 0;

    /**
     * Runtime flags
     */
    private transient long runtimeFlags = 0;

    /**
     * Holds 4-bit counters packed side by side, each addressed by the bit offset of its lowest bit
     * (0, 4, 8, ...). The field is transient, so every counter restarts at zero after
     * deserialization.
     */
    private transient long packedCounters = 0;
    transient int priority = 0;
    transient long retryAt = -1000;

    private long totalBytes = 0;
    private long downloadedBytes = 0;

    /**
     * Notification visibility
     */
    private int visibility = 1;

    private LicenseWindow storageLocation = null;

    private String lastError = null;

    private String contentType = null;
    private String checksum = null;

    private Serializable payload = null;

    private int progressPercent = 0;
    /**
     * Set once when the object is constructed and then serialized with the item, so a restored
     * item keeps its original creation time.
     */
    private long createdTime = System.currentTimeMillis();

    transient long lastUpdate = System.currentTimeMillis();
    private int errorCount = 0;

    private double speed = 0;
    private transient List keys = null;

    private transient List mediaTracks = null;
    /**
     * Starts at Long.MAX_VALUE. It is separate from totalBytes, which starts at 0 and is what
     * setTotalBytes changes.
     */
    private long totalSize = Long.MAX_VALUE;
    private int maxRetries = 0;
    /**
     * After deserialization these three segment and thread fields read 0, not -1, -1 and 1,
     * because they are transient.
     */
    private transient int currentSegment = -1;
    private transient int lastSegment = -1;
    private transient int threadCount = 1;
    private int retryCount = 0;
    private int redirectCount = 0;
    transient boolean paused = false;
    transient boolean finishing = false;
    transient long lastProgress = 0;

    private byte[] drmKey = null;

    private String extraData = null;

    /**
     * Runtime flags are a transient bitmask. Unlike addFlag, setting them triggers no notification
     * and they are lost on serialization.
     */
    void addRuntimeFlag(long flag) {
        this.runtimeFlags |= flag;
    }

    boolean hasRuntimeFlag(long flag) {
        return (this.runtimeFlags & flag) != 0;
    }

    void removeRuntimeFlag(long flag) {
        this.runtimeFlags &= ~flag;
    }

    /**
     * Schedules a manager notification on every call, even when the bit was already set.
     */
    void addFlag(long flag) {
        this.flags |= flag;
        HSSDownloadManager.getInstance().scheduleNotify();
    }

    boolean hasFlag(long flag) {
        return (this.flags & flag) != 0;
    }

    /**
     * Clears the bits in flag, then schedules a notification on every call, whether or not they
     * were set.
     */
    void removeFlag(long flag) {
        this.flags &= ~flag;

        HSSDownloadManager.getInstance().scheduleNotify();
    }

    /**
     * Packed 4-bit counters, indexed by bit offset.
     */

    int getPackedCounter(long idx) {
        // Shifts the wanted nibble down and masks it. Example: packedCounters 0x35 with idx 4
        // gives (0x35 >> 4) & 0x0F = 3.
        return (int)(this.packedCounters >> (int)idx & 0x0F);
    }

    void clearPackedCounter(long idx) {
        // Zeroes only the four bits starting at idx and leaves the other counters untouched.
        this.packedCounters &= ~(0x0F << (int)idx);
    }

    /**
     * Reads, clears and rewrites the nibble. Example: 0x35 with idx 4 reads 3, clears to 0x05,
     * then ORs 4 << 4 to give 0x45.
     */
    void incrementPackedCounter(long idx) {
        int value = getPackedCounter(idx);
        clearPackedCounter(idx);
        this.packedCounters |= (value + 1) << (int)idx;
    }

    void resetPackedCounters() {
        this.packedCounters = 0;
    }

    /**
     * Reset runtime state
     */
    void resetTransientState() {
        // Resets only the runtime flags and the pause and finishing markers. Packed counters,
        // segment positions and retry timing keep their values.
        this.runtimeFlags = 0;
        this.paused = false;
        this.finishing = false;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public DownloadState getQueueState() {
        return queueState;
    }

    void setQueueState(DownloadState queueState) {
        this.queueState = queueState;
    }

    public ProgressStatus getStatus() {
        return status;
    }

    public TaggedValue getErrorCode() {
        return errorCode;
    }

    String getTitle() {
        return title;
    }

    /**
     * @return the filePath
     */
    String getFilePath() {
        return filePath;
    }

    /**
     * @return the url
     */
    String getUrl() {
        return url;
    }

    /**
     * @return the referer
     */
    String getReferer() {
        return referer;
    }

    /**
     * @return the userAgent
     */
    String getUserAgent() {
        return userAgent;
    }

    /**
     * @return the downloaded bytes
     */
    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public int getProgressPercent()  {
        return this.progressPercent;
    }

    public long getTotalBytes() {
        return this.totalBytes;
    }

    void setDescription(String description) {
        this.description = description;
    }

    void setTitle(String title) {
        this.title = title;
    }

    void setFilePath(String path) {
        this.filePath = path;
    }

    void setUrl(String url) {
        this.url = url;
    }

    void setReferer(String referer) {
        this.referer = referer;
    }

    void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    void setTotalBytes(long total) {
        this.totalBytes = total;
    }

    void setErrorCode(TaggedValue errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isNotificationVisible() {
        // Returns true for any visibility other than 1. With the default of 1, a new item reports
        // no visible notification.
        return (this.visibility != 1);
    }

    int getVisibility() {
        return this.visibility;
    }

    void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    void setStorageLocation(LicenseWindow location) {
        this.storageLocation = location;
    }

    public LicenseWindow getStorageLocation() {
        return this.storageLocation;
    }

    void setStatus(ProgressStatus status) {
        this.status = status;
    }

    void setRetryAt(long retryAt) {
        this.retryAt = retryAt;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if ( o instanceof DownloadItem){
            DownloadItem another = (DownloadItem) o;
            // Only download ids are compared. Title, URL and state play no part in equality.
            result = another.getDownloadId() == this.downloadId;
        }

        return result;
    }

    public String getDescription() {
        return this.description;
    }

    void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    int getMaxRetries() {
        return this.maxRetries;
    }

    void setMaxRetries(int maxretries) {
        this.maxRetries = maxretries;
    }

    void setCurrentSegment(int current) {
        this.currentSegment = current;
    }

    void setLastSegment(int last) {
        this.lastSegment = last;
    }

    int getThreadCount() {
        return this.threadCount;
    }

    int getRetryCount() {
        return this.retryCount;
    }

    void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    int getRedirectCount() {
        return this.redirectCount;
    }

    void setRedirectCount(int redirectCount) {
        this.redirectCount = redirectCount;
    }

    void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    List<byte[]> getKeys() {
        return this.keys;
    }

    void setKeys(List keys) {
        this.keys = keys;
    }

    List<Representation> getMediaTracks() {
        return this.mediaTracks;
    }

    void setMediaTracks(List mediaTracks) {
        this.mediaTracks = mediaTracks;
    }

    void addKey(byte[] key) {
        // The key list is created on the first key. contains on byte arrays compares references,
        // so only the very same array object is skipped; an equal copy is added again.
        if ( this.keys == null){
            this.keys = new ArrayList();
        }
        if ( !this.keys.contains(key)) {
            this.keys.add(key);
        }
    }

    public void addMediaTrack(Representation track) {
        // The list is created lazily. A track already present by Representation.equals is not
        // added twice.
        if ( this.mediaTracks == null){
            this.mediaTracks = new ArrayList();
        }
        if ( !this.mediaTracks.contains(track)) {
            this.mediaTracks.add(track);
        }
    }

    public String getLegacyMessage() {
        return legacyMessage;
    }

    public String getLegacyLabel() {
        return legacyLabel;
    }

    public double getSpeed() {
        return speed;
    }

    void setSpeed(double speed) {
        this.speed = speed;
    }

    public int getErrorCount() {
        return this.errorCount;
    }

    void setErrorCount(int errorCount) {
        // Any nonzero count also sets persistent flag 128 and so schedules a notification. Setting
        // the count back to 0 leaves that flag as it was.
        this.errorCount = errorCount;
        if (this.errorCount != 0) {
            this.addFlag(128L);
        }
    }

    public String getCookies() {
        return this.cookies;
    }

    String getExtraData() {
        return this.extraData;
    }

    void setExtraData(String extraData) {
        this.extraData = extraData;
    }


    /** Highest bitrate to download; 0 for no limit. */
    private long maxBitrate = 0;
    /** Network constraints of this download (see DownloadConstraints); 0 for the default ones. */
    private int constraints = 0;
    /** Licence server URL (PlayReady) or service token (Marlin) from the play answer. */
    private String licenseData = null;
    /** Custom data sent with the licence challenge. */
    private String customData = null;
    private String format = null;
    private String sliceUrl = null;
    /**
     * Transient work markers for segment stepping and launching. keyIndex reads 0, not -1, after
     * deserialization.
     */
    transient boolean stepping = false;
    transient boolean launchingSegments = false;
    transient int keyIndex = -1;

    long getMaxBitrate() {
        return maxBitrate;
    }

    int getConstraints() {
        return constraints;
    }

    String getLicenseData() {
        return licenseData;
    }

    void setLicenseData(String licenseData) {
        this.licenseData = licenseData;
    }

    String getCustomData() {
        return customData;
    }

    void setCustomData(String customData) {
        this.customData = customData;
    }

    String getContentType() {
        return contentType;
    }

    void setContentType(String contentType) {
        this.contentType = contentType;
    }

    String getFormat() {
        return format;
    }

    void setFormat(String format) {
        this.format = format;
    }

    String getSliceUrl() {
        return sliceUrl;
    }

    void setSliceUrl(String sliceUrl) {
        this.sliceUrl = sliceUrl;
    }

    void setProgress(double percent) {
        // The cast truncates toward zero, so 42.9 is stored as 42.
        this.progressPercent = (int) percent;
    }
}
