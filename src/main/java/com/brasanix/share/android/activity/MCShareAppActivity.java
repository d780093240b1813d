/*
 * Hosts the share view and keeps it in step with site bindings changed on other screens. onCreate
 * builds MCShareStatusView and fills it from the intent; onPause publishes the view's bound sites
 * to the static list; onResume reads that list back and adjusts each grid site's state. That
 * static list is the only channel between this screen and the bind screens, and onResume needs it
 * set before it runs.
 */
package com.brasanix.share.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.brasanix.android.model.MCShareSyncSiteModel;
import com.brasanix.share.android.R;
import com.brasanix.share.android.view.MCShareStatusView;

import java.util.List;
import java.util.Locale;

/**
 * The share screen: an MCShareStatusView filled from the intent's extras "uid", "appKey", "lan",
 * "cty", "shareUrl", "smsUrl", "content", "picPath" (a picture URL) and "imageFilePath" (a local
 * image). Missing appKey, lan and cty fall back to the default app key and the device locale.
 */
public class MCShareAppActivity extends Activity {

	/**
	 * The user's bound sites, read and changed by the bind sites screens; set from the view when
	 * this screen leaves the front.
	 */
	public static List<MCShareSyncSiteModel> userSyncSiteModelList;

	private MCShareStatusView statusView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		statusView = new MCShareStatusView(this);
		setContentView(statusView);

		Intent intent = getIntent();
		String appKey = intent.getStringExtra("appKey");
		if (appKey == null || "".equals(appKey)) {
			appKey = getResources().getString(R.dimen.updatebar_padding);
		}
		String lan = intent.getStringExtra("lan");
		String cty = intent.getStringExtra("cty");
		// uid defaults to -1 when the extra is absent.
		statusView.initData(intent.getIntExtra("uid", -1), appKey,
				lan == null ? Locale.getDefault().getLanguage() : lan,
				cty == null ? getResources().getConfiguration().locale.getCountry() : cty,
				intent.getStringExtra("shareUrl"), intent.getStringExtra("smsUrl"),
				intent.getStringExtra("content"), intent.getStringExtra("picPath"),
				intent.getStringExtra("imageFilePath"));
	}

	/**
	 * Brings the grid in line with the bindings the bind screens made while this screen was away:
	 * a site now bound takes state 1 (chosen), a site no longer bound state 3.
	 */
	protected void onResume() {
		super.onResume();
		for (MCShareSyncSiteModel site : statusView.getSites()) {
			MCShareSyncSiteModel bound = null;
			// Keeps the last match, so a duplicate site id in the list resolves to its final
			// entry.
			for (MCShareSyncSiteModel model : userSyncSiteModelList) {
				if (model.getSiteId() == site.getSiteId()) {
					bound = model;
				}
			}
			// Only two cases change anything; a bound site at state 1 or 2 is left as is, so the
			// user's choice survives.
			if (bound != null && site.getState() == 3) {
				// The bound list's model, not the grid's, is set to 1 and passed to both updates;
				// example: a grid site at state 3 now in the list becomes chosen.
				bound.setState(1);
				statusView.updatBindSites(bound);
				statusView.updatAllSites(bound);
			} else if (bound == null && site.getState() != 3) {
				// Example: a site at state 2 missing from the list drops to 3 and shows as
				// unbound.
				site.setState(3);
				statusView.updatBindSites(site);
				statusView.updatAllSites(site);
			}
		}
	}

	protected void onPause() {
		super.onPause();
		userSyncSiteModelList = statusView.getUserSyncSiteModelList();
	}
}
