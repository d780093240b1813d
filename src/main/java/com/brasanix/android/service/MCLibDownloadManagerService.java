/*
 * Single-app lookup and storage of download profiles, keyed by app id.
 */
package com.brasanix.android.service;

import com.brasanix.android.model.MCLibDownloadProfileModel;

/**
 * Reads and stores the download profile of one app.
 */
public interface MCLibDownloadManagerService {
    /**
     * null when no profile has this appId.
     */
    public MCLibDownloadProfileModel getDownloadProfileModel(int appId);

    /**
     * isUpdate true rewrites the row of the model's appId; false stores it as a new profile.
     */
    public boolean addOrUpdateDownloadProfile(MCLibDownloadProfileModel model, boolean isUpdate);
}
