/*
 * Answers the list queries by status through MCLibDownloadDBUtil, and gives the file path that the
 * monitor service writes apks to.
 */
package com.brasanix.android.service.impl;

import android.content.Context;

import com.brasanix.android.db.MCLibDownloadDBUtil;
import com.brasanix.android.model.MCLibDownloadProfileModel;
import com.brasanix.android.service.MCLibAppDownloaderService;
import com.brasanix.android.utils.MCLibIOUtil;

import java.util.List;

public class MCLibAppDownloaderServiceImpl implements MCLibAppDownloaderService {

    private Context context;

    public MCLibAppDownloaderServiceImpl(Context context) {
        this.context = context;
    }

    /**
     * The apk of an app is kept as ".mc/apk/&lt;app name&gt;.apk" under the base local location.
     */
    public static String getAppFileLocation(Context context, String appName) {
        // The app name goes into the path as given, so two profiles with the same name share one
        // file.
        return MCLibIOUtil.getBaseLocalLocation(context) + MCLibIOUtil.FS + ".mc" + MCLibIOUtil.FS
                + "apk" + MCLibIOUtil.FS + appName + ".apk";
    }

    @Override
    public List<MCLibDownloadProfileModel> getDownloadingAppList() {
        // Paused rows keep status 1, so they appear here too.
        return MCLibDownloadDBUtil.getNewInstance(context).getProfilesByStatus(1, 3);
    }

    @Override
    public List<MCLibDownloadProfileModel> getWaitingAppList() {
        return MCLibDownloadDBUtil.getNewInstance(context).getProfilesByStatus(0, 0);
    }

    @Override
    public List<MCLibDownloadProfileModel> getDownloadedAppList() {
        return MCLibDownloadDBUtil.getNewInstance(context).getProfilesByStatus(2, 2);
    }

    @Override
    public List<MCLibDownloadProfileModel> getAllDownloadAppList() {
        // Makes three queries on three connections. The first list is new and mutable on each
        // call, so the other two are appended to it in order.
        List<MCLibDownloadProfileModel> models = getDownloadingAppList();
        models.addAll(getWaitingAppList());
        models.addAll(getDownloadedAppList());
        return models;
    }
}
