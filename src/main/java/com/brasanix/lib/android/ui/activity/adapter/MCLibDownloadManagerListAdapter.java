/*
 * Turns each stored download profile into a row and handles its button. getView picks the state
 * label and action from status and stop request, and shows progress as downloadSize*100/fileSize
 * in long arithmetic, so 512000 of 2048000 bytes gives 25, or 0 when fileSize is 0 or less. A tap
 * reloads the profile through MCLibDownloadManagerServiceImpl, installs or rewrites it, asks
 * MCLibDownloadListDelegate to refresh, then starts MCLibDownloadMonitorService.
 * MCLibUpdateDownloadStatusReceiver edits the models this adapter returns from getItem.
 */
package com.brasanix.lib.android.ui.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brasanix.android.model.MCLibDownloadProfileModel;
import com.brasanix.android.os.service.MCLibDownloadMonitorService;
import com.brasanix.android.service.MCLibDownloadManagerService;
import com.brasanix.android.service.impl.MCLibAppDownloaderServiceImpl;
import com.brasanix.android.service.impl.MCLibDownloadManagerServiceImpl;
import com.brasanix.android.service.installer.manager.impl.MCLibInstallerManagerImpl;
import com.brasanix.lib.android.R;
import com.brasanix.lib.android.ui.delegate.MCLibDownloadListDelegate;
import com.brasanix.lib.android.utils.MCLibApkInfoUtil;

import java.io.File;
import java.util.List;

/**
 * Rows of stored downloads: name, progress, state and one button that installs a downloaded apk,
 * pauses a waiting or running download, or resumes a paused or failed one.
 */
public class MCLibDownloadManagerListAdapter extends MCLibBaseArrayAdapter {

    private Activity ctx;
    /**
     * Held apart from the ArrayAdapter's own list; getCount, getItem and getView read this field,
     * so setDownloadModels changes what is drawn once notifyDataSetChanged runs.
     */
    private List<MCLibDownloadProfileModel> downloadModels;
    private LayoutInflater inflater;
    private int rowResourceId;
    private MCLibDownloadListDelegate downloadListDelegate;

    public MCLibDownloadManagerListAdapter(Activity ctx, int rowResourceId,
            List<MCLibDownloadProfileModel> downloadModels, MCLibDownloadListDelegate downloadListDelegate) {
        super(ctx, rowResourceId, downloadModels);
        this.ctx = ctx;
        this.downloadModels = downloadModels;
        this.inflater = LayoutInflater.from(ctx);
        this.rowResourceId = rowResourceId;
        this.downloadListDelegate = downloadListDelegate;
    }

    public void setDownloadModels(List<MCLibDownloadProfileModel> downloadModels) {
        this.downloadModels = downloadModels;
    }

    @Override
    public int getCount() {
        return downloadModels.size();
    }

    @Override
    public Object getItem(int position) {
        return downloadModels.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final MCLibDownloadProfileModel model = downloadModels.get(position);
        if (view == null) {
            // Rows are recycled, so every label, the progress and the listener are set on every
            // call below, not only on fresh inflation.
            view = inflater.inflate(rowResourceId, null);
        }
        int state;
        int action;
        // Order matters: a finished or failed status outranks a pause request, so a profile with
        // status 2 and stop request 1 still offers install.
        if (model.getStatus() == 2) {
            state = R.string.mc_lib_download_downloaded;
            action = R.string.mc_lib_appchina_app_install;
        } else if (model.getStatus() == 3) {
            state = R.string.mc_lib_download_failed;
            action = R.string.mc_lib_download_resume;
        } else if (model.getStopReq() == 1) {
            state = R.string.mc_lib_download_paused;
            action = R.string.mc_lib_download_resume;
        } else {
            // Neither finished, failed nor paused: status 1 shows downloading, any other value
            // waiting, and both offer pause.
            state = model.getStatus() == 1 ? R.string.mc_lib_download_downloading
                    : R.string.mc_lib_download_waiting;
            action = R.string.mc_lib_download_pause;
        }
        ((TextView) view.findViewById(R.id.mcLibDownloadAppName)).setText(model.getAppName());
        ((ProgressBar) view.findViewById(R.id.mcLibDownloadProgressBar)).setProgress(model
                .getFileSize() > 0 ? (int) (model.getDownloadSize() * 100 / model.getFileSize()) : 0);
        ((TextView) view.findViewById(R.id.mcLibDownloadState)).setText(ctx.getString(state) + " "
                + MCLibApkInfoUtil.getAppSize(model.getDownloadSize()) + "/"
                + MCLibApkInfoUtil.getAppSize(model.getFileSize()) + "MB");
        Button button = (Button) view.findViewById(R.id.mcLibDownloadBtn);
        button.setText(action);
        // The listener captures this call's model, so a recycled row acts on the item it now
        // shows.
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onRowButton(model);
            }
        });
        return view;
    }

    /**
     * Acts on the stored profile, which the monitor service may have moved on since the row was
     * drawn. A resume clears the stop request (a failed download starts again from 0); after a
     * pause or a resume the monitor service is started again once the list is refreshed, since the
     * refresh stops it, and it skips paused profiles.
     */
    private void onRowButton(MCLibDownloadProfileModel row) {
        MCLibDownloadManagerService dms = new MCLibDownloadManagerServiceImpl(ctx);
        MCLibDownloadProfileModel model = dms.getDownloadProfileModel(row.getAppId());
        // The apk path is derived from the app name, not read from the stored profile.
        if (model.getStatus() == 2) {
            new MCLibInstallerManagerImpl(ctx).doInstallPkg(new File(MCLibAppDownloaderServiceImpl
                    .getAppFileLocation(ctx, model.getAppName())));
            return;
        }
        // Example: status 3 or stop request 1 gives resume and stop request 0; a waiting or
        // running profile gets stop request 1 instead.
        boolean resume = model.getStatus() == 3 || model.getStopReq() == 1;
        model.setStopReq(resume ? 0 : 1);
        // Reset to status 0 with size 0, so the refreshed row shows waiting at 0 percent until the
        // monitor reports.
        if (model.getStatus() == 3) {
            model.setStatus(0);
            model.setDownloadSize(0);
        }
        // Saved before the refresh, so the reload reads the new stop request and status.
        dms.addOrUpdateDownloadProfile(model, true);
        downloadListDelegate.updateDownloadList();
        ctx.startService(new Intent(ctx, MCLibDownloadMonitorService.class));
    }
}
