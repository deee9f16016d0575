/*
 * Holds one advertisement entry as strings: a stored file name, a link, a description, a content
 * type and a duration. Setters store values without checks, and fields that were not set stay
 * null.
 */
package com.evlevan.dot.common;

public class AdModel {
    private String newFileName;
    private String adsUrl;
    private String adsDesc;
    /**
     * The content type is free text, so code that picks how to show the ad must compare it with
     * equals and handle null.
     */
    private String contenttype;
    private String duration;

    public String getNewFileName() {
        return newFileName;
    }

    public void setNewFileName(String newFileName) {
        this.newFileName = newFileName;
    }

    public String getAdsUrl() {
        return adsUrl;
    }

    public void setAdsUrl(String adsUrl) {
        this.adsUrl = adsUrl;
    }

    public String getAdsDesc() {
        return adsDesc;
    }

    public void setAdsDesc(String adsDesc) {
        this.adsDesc = adsDesc;
    }

    public String getContenttype() {
        return contenttype;
    }

    public void setContenttype(String contenttype) {
        this.contenttype = contenttype;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
