/*
 * Runs a background download queue as an Android service. Each start command makes sure exactly
 * one worker thread runs. The worker asks MCLibDownloadDBUtil for the next profile after every
 * download, so profiles stored while it runs are picked up too. Progress goes both to the database
 * and out as a broadcast, and the stored stop request is polled after every chunk.
 */
package com.brasanix.android.os.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brasanix.android.db.MCLibDownloadDBUtil;
import com.brasanix.android.model.MCLibDownloadProfileModel;
import com.brasanix.android.service.impl.MCLibAppDownloaderServiceImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the stored profiles one after another on one worker thread, oldest first, and reports
 * each step by the broadcast DOWNLOAD_MSG. A profile paused by the user (stopReq 1) is left where
 * it is; the service stops itself when nothing waits.
 */
public class MCLibDownloadMonitorService extends Service {

    /**
     * Broadcast action. Its extras appId, downloadSize, fileSize (longs) and status carry the
     * values just stored.
     */
    public static final String DOWNLOAD_MSG = "com.brasanix.service.download.msg";

    private Thread worker;

    /**
     * Written by onDestroy on the main thread and read by the worker, hence volatile. It is never
     * set back to false.
     */
    private volatile boolean destroyed = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start while the worker is alive adds no thread, because the running loop finds the new
        // profile on its next query.
        if (worker == null || !worker.isAlive()) {
            worker = new Thread() {
                public void run() {
                    MCLibDownloadDBUtil db = MCLibDownloadDBUtil.getNewInstance(MCLibDownloadMonitorService.this);
                    MCLibDownloadProfileModel model;
                    while (!destroyed && (model = db.getNextProfileToDownload()) != null) {
                        download(db, model);
                    }
                    // After onDestroy the service is already stopping, so stopSelf is called only
                    // when the queue ran empty.
                    if (!destroyed) {
                        stopSelf();
                    }
                }
            };
            worker.start();
        }
        // If the system kills the process, the service is not restarted on its own. Rows left at
        // status 1 with stopReq 0 are resumed by the next start.
        return START_NOT_STICKY;
    }

    /**
     * The worker stops after its current chunk.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Goes on from the stored downloadSize with an HTTP Range request; a server answering with the
     * whole file makes it start again from 0. An I/O error, or a reply that ends before the
     * file's size, gives status 3.
     */
    private void download(MCLibDownloadDBUtil db, MCLibDownloadProfileModel model) {
        int appId = model.getAppId();
        long downloadSize = model.getDownloadSize();
        long fileSize = model.getFileSize();
        HttpURLConnection conn = null;
        RandomAccessFile file = null;
        try {
            File apk = new File(MCLibAppDownloaderServiceImpl.getAppFileLocation(this, model.getAppName()));
            apk.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(model.getUrl()).openConnection();
            if (downloadSize > 0) {
                conn.setRequestProperty("Range", "bytes=" + downloadSize + "-");
            }
            // Example: with a stored downloadSize of 1000, a 206 reply with content length 4000
            // gives fileSize 5000, and writing resumes at byte 1000. A 200 reply of length 5000
            // instead resets downloadSize to 0, so the file is cut to 0 and rewritten from the
            // start.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                downloadSize = 0;
            }
            InputStream in = conn.getInputStream();
            fileSize = downloadSize + conn.getContentLength();
            file = new RandomAccessFile(apk, "rw");
            // Cuts off any bytes past the stored size, so bytes that were written but not yet
            // recorded are fetched again rather than kept twice.
            file.setLength(downloadSize);
            file.seek(downloadSize);
            report(db, appId, downloadSize, fileSize, 1);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                file.write(buffer, 0, n);
                downloadSize += n;
                // Recorded before the stop check, so a paused or stopped download leaves a stored
                // size equal to the bytes on disk.
                report(db, appId, downloadSize, fileSize, 1);
                if (destroyed || db.getProfile(appId).getStopReq() == 1) {
                    // Leaves status 1 in place. A paused row keeps stopReq 1, so
                    // getNextProfileToDownload skips it, while a row stopped by destroy resumes on
                    // the next start.
                    return;
                }
            }
            report(db, appId, downloadSize, fileSize, downloadSize >= fileSize ? 2 : 3);
        } catch (IOException e) {
            report(db, appId, downloadSize, fileSize, 3);
        } finally {
            try {
                if (file != null) {
                    file.close();
                }
            } catch (IOException e) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void report(MCLibDownloadDBUtil db, int appId, long downloadSize, long fileSize, int status) {
        db.updateProgress(appId, downloadSize, fileSize, status);
        Intent intent = new Intent(DOWNLOAD_MSG);
        intent.putExtra("appId", appId);
        intent.putExtra("downloadSize", downloadSize);
        intent.putExtra("fileSize", fileSize);
        intent.putExtra("status", status);
        sendBroadcast(intent);
    }
}
