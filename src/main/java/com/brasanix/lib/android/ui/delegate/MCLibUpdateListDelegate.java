/*
 * Callback through which other code asks a list screen to load a page.
 */
package com.brasanix.lib.android.ui.delegate;

/**
 * Asks the implementer to reload its list.
 */
public interface MCLibUpdateListDelegate {

    void updateList(int page, int pageSize, boolean isReadLocally);

}
