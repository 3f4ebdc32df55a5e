/*
 * Catalog entry built on Asset that adds title, name, key, summary, duration, order and state,
 * plus untyped lists for tags, episodes, variants and offers, a parent entry and an owning
 * ItemGroup. Identity rests on key alone: equals matches another Content or a plain String with
 * the same key, and hashCode hashes that key. Title, name and summary start empty rather than
 * null, and state starts at 1.
 */
package com.orange.vode.fr.vode.model;

import java.util.ArrayList;
import java.util.List;

public class Content extends Asset {
    private String tag, thumbnail;
    private int order;

    private String title="";

    private String name="";
    private String key;
    private String summary = "";
    private Content parent=null;
    private List tags= new ArrayList();
    private boolean locked=false;
    private ItemGroup group=null;
    private int duration=0;
    private int state=1;
    /**
     * The lists start empty; setVariants and setOffers replace the list reference with the one
     * passed in.
     */
    private List episodes = new ArrayList();
    private List variants = new ArrayList();
    private List offers = new ArrayList();

    public String getName() { return name; }

    public void setState(int state) {
        this.state = state;
    }

    public void setGroup(ItemGroup group) {
        this.group = group;
    }

    public void setParent(Content parent) {
        this.parent = parent;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOffers(List offers) {
        this.offers = offers;
    }

    public String getTitle() {
       return title;
    }

    public void setVariants(List variants) {
        this.variants = variants;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public List getVariants() {
        return variants;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public List getOffers() {
        return offers;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getDuration() {
        return duration;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getOrder() {
        return order;
    }

    public String getSummary() {
        return summary;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public Content() {

    }

    /**
     * Writes displayName straight to the inherited protected field; every other field keeps its
     * default.
     */
    public Content(String title, String displayName, String key) {
      this.title=title;
      this.key=key;
      this.displayName=displayName;
    }

    /**
     * Uses compareTo, so only identical character sequences match, case included; for example, key
     * "A1" equals the String "A1" but not "a1". Any other type of object returns false.
     */
    public boolean equals(Object other){
        if (other instanceof Content) {
            Content otherMyClass = (Content) other;
            if (otherMyClass.getKey().compareTo(getKey())==0)
                return true;
            else
                return false;
        }else if (other instanceof String){
            String otherstr=(String)other;
            if (otherstr.compareTo(key)==0)
                return true;
            else
                return false;
        }
        return false;
    }

    /**
     * A null key hashes to 0, and equal keys give equal hashes, which keeps it in step with the
     * Content-to-Content case of equals.
     */
    public int hashCode(){
        return key == null ? 0 : key.hashCode();
    }

    /**
     * Returns the title, which stays empty for a Content made with the no-argument constructor
     * until setTitle is called.
     */
    public String toString(){
        return title;
    }


    private String additionalInfo;

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }
}
