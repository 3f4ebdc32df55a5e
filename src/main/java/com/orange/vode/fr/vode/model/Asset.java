/*
 * Serializable base record for catalog items that holds display strings, a timestamp, a count and
 * a rank, and derives two levels from 1 to 4. getPlacementLevel ranks the item by which of marker,
 * flag or badge is non-empty. getBannerLevel starts from that level and, unless it is already 4,
 * replaces it with a level mapped from the banner type. Fields are protected, so subclasses such
 * as Content can set them directly.
 */
package com.orange.vode.fr.vode.model;

import java.io.Serializable;

public class Asset implements Serializable{
    protected long timestamp;
    protected  String sourceId;
    protected String displayName;
    protected String bannerType;
    protected String label;
    protected String badge;
    protected String flag;
    protected String marker;
    protected int count;
    protected String subtitle;
    /**
     * Stays -1 until setRank is called.
     */
    protected int rank=-1;

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setBannerType(String bannerType) {
        this.bannerType = bannerType;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }



    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getBannerType() {
        return bannerType;
    }

    /**
     * Example: marker empty, flag "x", bannerType "banner_1" gives placement level 3, not 4; the
     * banner type is non-empty, so the case-insensitive match returns 2. A marker always yields 4,
     * an empty or null banner type falls back to the placement level, and an unrecognised banner
     * type gives 1.
     */
    public int getBannerLevel() {
        int placementLevel=4;
        if(getPlacementLevel()!=4) {
            if(bannerType!=null && bannerType.length()>0) {
                if (bannerType != null && bannerType.equalsIgnoreCase("BANNER_3")) {
                    placementLevel = 4;
                } else {
                    if (bannerType != null && bannerType.equalsIgnoreCase("BANNER_2")) {
                        placementLevel = 3;
                    } else {
                        if (bannerType != null && bannerType.equalsIgnoreCase("BANNER_1")) {
                            placementLevel = 2;
                        } else {
                            placementLevel = 1;
                        }
                    }
                }

            }
            else {
                placementLevel=getPlacementLevel();
            }
        }
        return placementLevel;
    }

    public String getLabel() {
        return label;
    }

    public String getBadge() {
        return badge;
    }

    public String getFlag() {
        return flag;
    }

    public String getMarker() {
        return marker;
    }

    public int getCount() {
        return count;
    }

    /**
     * Checks marker, then flag, then badge, so the first non-empty one wins: a marker gives 4 even
     * when flag and badge are also set, and none of them gives 1.
     */
    public int getPlacementLevel() {
        int placement=1;
        if(getMarker()!=null && getMarker().length()>0){
            placement=4;
        }
        else if(getFlag()!=null && getFlag().length()>0){
            placement=3;
        }
        else if(getBadge()!=null && getBadge().length()>0){
            placement=2;
        }
        return placement;
    }

    public int getRank() {
        return rank;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    protected long rowId;

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }
}
