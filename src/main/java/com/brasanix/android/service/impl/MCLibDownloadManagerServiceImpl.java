/*
 * Delegates each call to a fresh MCLibDownloadDBUtil, which opens and closes its own database
 * connection, so instances share no state.
 */
package com.brasanix.android.service.impl;

import android.content.Context;

import com.brasanix.android.db.MCLibDownloadDBUtil;
import com.brasanix.android.model.MCLibDownloadProfileModel;
import com.brasanix.android.service.MCLibDownloadManagerService;

public class MCLibDownloadManagerServiceImpl implements MCLibDownloadManagerService {

    private Context context;

    public MCLibDownloadManagerServiceImpl(Context context) {
        this.context = context;
    }

    @Override
    public MCLibDownloadProfileModel getDownloadProfileModel(int appId) {
        return MCLibDownloadDBUtil.getNewInstance(context).getProfile(appId);
    }

    @Override
    public boolean addOrUpdateDownloadProfile(MCLibDownloadProfileModel model, boolean isUpdate) {
        // Returns false only when the database write threw.
        return MCLibDownloadDBUtil.getNewInstance(context).addOrUpdateProfile(model, isUpdate);
    }
}
