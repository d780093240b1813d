/*
 * Installs an apk by firing a view intent for the file through the Context given at construction.
 */
package com.brasanix.android.service.installer.manager.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brasanix.android.service.installer.manager.MCLibInstallerManager;

import java.io.File;

public class MCLibInstallerManagerImpl implements MCLibInstallerManager {

    private Context context;

    public MCLibInstallerManagerImpl(Context context) {
        this.context = context;
    }

    /**
     * Starts the system installer on the file in a new task.
     */
    @Override
    public void doInstallPkg(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The apk mime type is what routes the view intent to the package installer.
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // Needed when context is not an Activity, since startActivity then requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
