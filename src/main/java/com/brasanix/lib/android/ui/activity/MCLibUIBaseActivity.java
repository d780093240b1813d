/*
 * Shared setup helpers for library screens; a subclass calls them after setting its content view,
 * since each looks up views by id in the current layout.
 */
package com.brasanix.lib.android.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brasanix.android.model.MCLibUserInfo;
import com.brasanix.android.service.impl.MCLibUserInfoServiceImpl;
import com.brasanix.lib.android.R;
import com.brasanix.share.android.activity.MCShareBaseActivity;

/**
 * Base of the library screens: window title, system message box, login user header and the
 * bottom bar that switches between the apps (106) and downloads (103) screens.
 */
public abstract class MCLibUIBaseActivity extends MCShareBaseActivity {

	protected void initWindowTitle() {
		setTitle(R.string.app_name);
	}

	/**
	 * The system message box starts hidden; its close button hides it.
	 */
	protected void initSysMsgWidgets() {
		final View sysMsgBox = findViewById(R.id.mcLibSysMsgBox);
		sysMsgBox.setVisibility(View.GONE);
		findViewById(R.id.mcLibSysMsgClsBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sysMsgBox.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Shows the stored login user's nick name, or a hint when there is none.
	 */
	protected void initLoginUserHeader() {
		// Reads the login user afresh on every call, so calling it again after a login change
		// updates the header.
		MCLibUserInfo user = new MCLibUserInfoServiceImpl(this).getLoginUser();
		TextView header = (TextView) findViewById(R.id.mcLibLoginUserName);
		header.setText(user == null ? getString(R.string.mc_lib_login_user_none) : user.getNickName());
	}

	/**
	 * Marks the current screen's button; the other one starts its screen.
	 */
	protected void initNavBottomBar(int current) {
		// 106 and 103 tell the two buttons apart; a subclass passes one as current, and any other
		// value leaves both buttons clickable.
		initNavButton(R.id.mcLibNavApps, 106, current, MCLibAppChinaBundleActivity.class);
		initNavButton(R.id.mcLibNavDownloads, 103, current, MCLibDownloadManagerActivity.class);
	}

	private void initNavButton(int viewId, int navId, int current, final Class<?> screen) {
		View button = findViewById(viewId);
		// The current screen's button gets no listener, so tapping it does nothing rather than
		// stacking another copy of the same screen.
		if (navId == current) {
			button.setBackgroundResource(R.drawable.mc_lib_submenu_bg);
		} else {
			button.setBackgroundResource(R.drawable.mc_lib_blank);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Started without flags, so the new screen opens on top of this one and back
					// returns here.
					startActivity(new Intent(MCLibUIBaseActivity.this, screen));
				}
			});
		}
	}
}
