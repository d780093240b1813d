/*
 * Lists the app downloads that are in progress, waiting and finished, and keeps them current while
 * the screen is visible. onCreate starts MCLibDownloadMonitorService and loads the three lists on
 * a background thread, then builds the adapter on the UI thread through mHandler. A
 * MCLibUpdateDownloadStatusReceiver is registered in onStart, unregistered in onStop, and given
 * the adapter once it exists. The adapter calls back through downloadListDelegate to stop the
 * monitor service and reload every download.
 */
package com.brasanix.lib.android.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.brasanix.android.model.MCLibDownloadProfileModel;
import com.brasanix.android.os.service.MCLibDownloadMonitorService;
import com.brasanix.android.service.MCLibAppDownloaderService;
import com.brasanix.android.service.impl.MCLibAppDownloaderServiceImpl;
import com.brasanix.lib.android.R;
import com.brasanix.lib.android.ui.activity.adapter.MCLibDownloadManagerListAdapter;
import com.brasanix.lib.android.ui.activity.receiver.MCLibUpdateDownloadStatusReceiver;
import com.brasanix.lib.android.ui.delegate.MCLibDownloadListDelegate;

import java.util.ArrayList;
import java.util.List;

public class MCLibDownloadManagerActivity extends MCLibUIBaseActivity {

    private ListView myDownloadListView;
    private Button backBtn;

    private MCLibDownloadManagerListAdapter adapter;

    /**
     * Created with the activity on the main thread, so runnables posted to it run there;
     * getCurrentHandler exposes it.
     */
    private Handler mHandler = new Handler();

    private List<MCLibDownloadProfileModel> downloadingModelList;
    private List<MCLibDownloadProfileModel> waitingModelList;
    private List<MCLibDownloadProfileModel> downloadedModelList;
    
    private MCLibUpdateDownloadStatusReceiver receiver;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mc_lib_download_manager);
        initWindowTitle();
        initSysMsgWidgets();
        startService(new Intent(this, MCLibDownloadMonitorService.class));
        myDownloadListView = (ListView) findViewById(R.id.mcLibBundledListView);
        myDownloadListView.setDivider(null);
        backBtn = (Button) findViewById(R.id.mcLibBackBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        initNavBottomBar(103);
        getAppDownloadList();
    }
    
    @Override
    protected void onStart() {
        // The receiver is created once and re-registered on every start; on the first start the
        // adapter is still null, and it is handed to the receiver later in updateAppListView.
        initDownloadReceiver();
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
    
    private void initDownloadReceiver() {
        if (null == receiver) {
            receiver = new MCLibUpdateDownloadStatusReceiver(adapter);
        }
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with this action reach the receiver.
        filter.addAction("com.brasanix.service.download.msg");
        registerReceiver(receiver, filter);
    }

    private void getAppDownloadList() {

        // The service calls run off the UI thread; if any of them throws, the stack trace is
        // printed and no adapter is built.
        new Thread() {
            public void run() {
                try {
                    MCLibAppDownloaderService appDownloaderService = new MCLibAppDownloaderServiceImpl(
                            MCLibDownloadManagerActivity.this);
                    downloadingModelList = appDownloaderService.getDownloadingAppList();
                    waitingModelList = appDownloaderService.getWaitingAppList();
                    downloadedModelList = appDownloaderService.getDownloadedAppList();
                    updateAppListView();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            };
        }.start();
    }

    private void updateAppListView() {
        mHandler.post(new Runnable() {
            public void run() {

                // The adapter is built once; the lists are joined in the order downloading,
                // waiting, downloaded, so the rows appear in those groups.
                if (adapter == null) {
                    List<MCLibDownloadProfileModel> allModels = new ArrayList<MCLibDownloadProfileModel>();
                    allModels.addAll(downloadingModelList);
                    allModels.addAll(waitingModelList);
                    allModels.addAll(downloadedModelList);
                    adapter = new MCLibDownloadManagerListAdapter(MCLibDownloadManagerActivity.this,
                            R.layout.mc_lib_download_manager_list_row, allModels,
                            downloadListDelegate);
                    // Passes the new adapter to the receiver registered in onStart, so status
                    // broadcasts can update these rows.
                    receiver.setAdapter(adapter);
                    myDownloadListView.setAdapter(adapter);
                }
            }
        });

    }

    @Override
    public Handler getCurrentHandler() {
        return mHandler;
    }
    
    private MCLibDownloadListDelegate downloadListDelegate = new MCLibDownloadListDelegate() {
        
        @Override
        public void updateDownloadList() {
            // Stops the monitor service, then reloads all downloads from the service on the
            // calling thread and replaces the adapter's rows with a copy of that list.
            stopService(new Intent(MCLibDownloadManagerActivity.this, MCLibDownloadMonitorService.class));
            MCLibAppDownloaderService appDownloaderService = new MCLibAppDownloaderServiceImpl(MCLibDownloadManagerActivity.this);
            List<MCLibDownloadProfileModel> allDownloadList = appDownloaderService.getAllDownloadAppList();
            List<MCLibDownloadProfileModel> allModels = new ArrayList<MCLibDownloadProfileModel>();
            allModels.addAll(allDownloadList);
            adapter.setDownloadModels(allModels);
            adapter.notifyDataSetInvalidated();
            adapter.notifyDataSetChanged();
        }
    };
}
