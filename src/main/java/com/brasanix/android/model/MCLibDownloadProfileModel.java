/*
 * Carries one row of the DownloadProfile table between MCLibDownloadDBUtil, the download service
 * and the listing services. It only holds values and checks none of them.
 */
package com.brasanix.android.model;

/**
 * One stored download. status: 0 waiting, 1 downloading, 2 downloaded (apk on disk), 3 failed;
 * stopReq 1 means paused by the user.
 */
public class MCLibDownloadProfileModel {

    private int appId;
    private String appName;
    /**
     * The bytes already written to the apk file, which is also the byte offset a resumed download
     * asks for.
     */
    private long downloadSize;
    /**
     * The expected total in bytes. The monitor sets it to the bytes already held plus the reply's
     * content length, and counts the download as done once downloadSize reaches it.
     */
    private long fileSize;
    private String url;
    private int status;
    /**
     * The monitor reads it after every chunk, so setting it to 1 in the stored row stops a running
     * download.
     */
    private int stopReq;
    private int appType;
    private String version;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStopReq() {
        return stopReq;
    }

    public void setStopReq(int stopReq) {
        this.stopReq = stopReq;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
