package com.brasanix.android.service;

import com.brasanix.android.model.MCLibDownloadProfileModel;

import java.util.List;

/**
 * The stored downloads by state, each list oldest first.
 */
public interface MCLibAppDownloaderService {
    /** Status 1 (downloading) and 3 (failed). */
    public List<MCLibDownloadProfileModel> getDownloadingAppList();

    /** Status 0. */
    public List<MCLibDownloadProfileModel> getWaitingAppList();

    /** Status 2. */
    public List<MCLibDownloadProfileModel> getDownloadedAppList();

    /** Downloading, then waiting, then downloaded. */
    public List<MCLibDownloadProfileModel> getAllDownloadAppList();
}
