/*
 * Callback with one no-argument method to refresh a download list.
 */
package com.brasanix.lib.android.ui.delegate;

public interface MCLibDownloadListDelegate {

    void updateDownloadList();

}
