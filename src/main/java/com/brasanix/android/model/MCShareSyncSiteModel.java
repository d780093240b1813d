/*
 * A plain holder for one share site and the user it belongs to. Each setter changes only its own
 * field, and no value is checked.
 */
package com.brasanix.android.model;

/**
 * One share site of a user. state: 1 bound and chosen for sharing, 2 bound but not chosen, 3 not
 * bound.
 */
public class MCShareSyncSiteModel {
    private int siteId;
    private int userId;
    private String siteName;
    private String siteImage;
    private String smsUrl;
    /**
     * One of 1, 2 or 3 as listed above, but nothing here enforces that range.
     */
    private int state;
    private String bindUrl;
    /**
     * Held apart from state, so setting one does not change the other.
     */
    private boolean bind;

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getSiteImage() {
        return siteImage;
    }

    public void setSiteImage(String siteImage) {
        this.siteImage = siteImage;
    }

    public void setSmsUrl(String smsUrl) {
        this.smsUrl = smsUrl;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getBindUrl() {
        return bindUrl;
    }

    public void setBindUrl(String bindUrl) {
        this.bindUrl = bindUrl;
    }

    public boolean isBind() {
        return bind;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }
}
