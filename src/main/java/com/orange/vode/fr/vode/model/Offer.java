/*
 * Describes one downloadable file of a VodItem, filled from one pipe-separated entry by
 * VodItem.setVodmArticleMovies; VodItem reads its package-level fields directly for size labels
 * and service codes.
 */
package com.orange.vode.fr.vode.model;

public class Offer {
    final VodItem owner;
    String variant;
    String sizeLabel;
    String quality;
    String code;
    public Offer(VodItem itemIn) {
        this.owner = itemIn;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    public void setSizeLabel(String sizeLabel) {
        this.sizeLabel = sizeLabel;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
