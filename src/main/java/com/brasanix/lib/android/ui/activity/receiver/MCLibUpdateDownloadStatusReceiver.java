/*
 * Broadcast receiver that applies download progress to the adapter's models in place; the extras
 * appId, downloadSize, fileSize and status each default to 0 when absent.
 */
package com.brasanix.lib.android.ui.activity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brasanix.android.model.MCLibDownloadProfileModel;
import com.brasanix.lib.android.ui.activity.adapter.MCLibDownloadManagerListAdapter;

/**
 * Copies the monitor service's progress broadcasts into the row of that app and refreshes the
 * list. Does nothing until it has an adapter.
 */
public class MCLibUpdateDownloadStatusReceiver extends BroadcastReceiver {

    private MCLibDownloadManagerListAdapter adapter;

    public MCLibUpdateDownloadStatusReceiver(MCLibDownloadManagerListAdapter adapter) {
        this.adapter = adapter;
    }

    public void setAdapter(MCLibDownloadManagerListAdapter adapter) {
        // Replaces or clears the target; after null, broadcasts are ignored.
        this.adapter = adapter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (adapter == null) {
            return;
        }
        int appId = intent.getIntExtra("appId", 0);
        // Scans every row without stopping, so each row with that appId is updated and the list
        // redraws once per match.
        for (int i = 0; i < adapter.getCount(); i++) {
            MCLibDownloadProfileModel model = (MCLibDownloadProfileModel) adapter.getItem(i);
            if (model.getAppId() == appId) {
                // Works because adapter.getItem returns the model object held in its list, so the
                // change shows on the next redraw.
                model.setDownloadSize(intent.getLongExtra("downloadSize", 0));
                model.setFileSize(intent.getLongExtra("fileSize", 0));
                model.setStatus(intent.getIntExtra("status", 0));
                adapter.notifyDataSetChanged();
            }
        }
    }
}
