/*
 * Contract for passing an apk file already on disk to installation.
 */
package com.brasanix.android.service.installer.manager;

import java.io.File;

/**
 * Hands a downloaded apk to the system installer.
 */
public interface MCLibInstallerManager {
    public void doInstallPkg(File apk);
}
