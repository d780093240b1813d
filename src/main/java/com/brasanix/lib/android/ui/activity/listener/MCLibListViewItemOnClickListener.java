/*
 * Item click listener shared by app lists: it opens the details screen for rows backed by an app
 * entry and ignores the rest.
 */
package com.brasanix.lib.android.ui.activity.listener;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.brasanix.appchina.android.model.CategoryItemAppInfoModel;
import com.brasanix.lib.android.constants.MCLibAppChinaConstants;
import com.brasanix.lib.android.ui.activity.MCLibAppChinAppDetailsActivity;

/**
 * An app row opens its details. Any other row, such as the footer, does nothing.
 */
public class MCLibListViewItemOnClickListener implements AdapterView.OnItemClickListener {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition goes through the list's adapter with header and footer views included,
		// so position needs no adjustment here.
		Object item = parent.getItemAtPosition(position);
		// instanceof is false for null, so a footer without data also falls through.
		if (item instanceof CategoryItemAppInfoModel) {
			Intent intent = new Intent(parent.getContext(), MCLibAppChinAppDetailsActivity.class);
			intent.putExtra(MCLibAppChinaConstants.APP_ID, ((CategoryItemAppInfoModel) item).getId());
			parent.getContext().startActivity(intent);
		}
	}
}
