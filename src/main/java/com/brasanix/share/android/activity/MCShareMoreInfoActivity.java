/*
 * Opens a web page in a title-less window. The URL is built from a base address held in resources
 * plus platform, device IMEI, device language, country and app key parameters. The app key comes
 * from the intent, or from a resource string when the extra is missing or empty.
 */
package com.brasanix.share.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.brasanix.android.utils.MCSharePhoneUtil;
import com.brasanix.share.android.R;

import java.util.Locale;

public class MCShareMoreInfoActivity extends MCShareWebBaseActivity {

	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mc_lib_widget_main_menu_setting);
		
		
		initProgressBox();

		String appKey = getIntent().getStringExtra("appKey");
		// A non-empty extra is kept as is; only the else branch replaces it.
		if (appKey != null && !"".equals(appKey)) {

		} else {
			appKey = this.getResources().getString(R.dimen.updatebar_padding);
		}

		// Language and country always come from the device locale here, never from stored user
		// settings.
		String webUrl = getResources().getString(R.dimen.updatebar_height)
				+ "sharesdk/wb/app.do?platType=1"+"&imei=" + MCSharePhoneUtil.getIMEI(this)
				+ "&lan=" + Locale.getDefault().getLanguage() + "&cty="
				+ this.getResources().getConfiguration().locale.getCountry()
						+ "&appKey=" + appKey;
		initWebViewPage(webUrl);
	}

	@Override
	public Handler getCurrentHandler() {
		return mHandler;
	}
}
