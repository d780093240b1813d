/*
 * Activity that lists share sites for one user in a chosen language and country. onCreate reads
 * the "uid" and "appKey" extras and takes the language and country from the device locale, or from
 * locally stored user sites when they exist. It then builds the widgets and loads the list on a
 * worker thread, reading the local copy first. Refresh and each language button reload from the
 * service on new threads. Every load writes siteModelList, and updateListView posts a rebuilt
 * adapter to mHandler on the main thread. The fields lan, cty and siteModelList are shared between
 * the worker threads and the UI thread.
 */
package com.brasanix.share.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brasanix.android.model.MCShareSyncSiteModel;
import com.brasanix.android.model.MCShareUserSitesModel;
import com.brasanix.android.service.MCShareSyncSiteService;
import com.brasanix.android.service.impl.MCShareSyncSiteServiceImpl;
import com.brasanix.android.service.impl.helper.MCShareSyncSiteServiceHelper;
import com.brasanix.share.android.R;
import com.brasanix.share.android.activity.adapter.MCShareBindSitesAdapter;
import com.brasanix.share.android.activity.utils.MCShareLanHelper;

import java.util.List;
import java.util.Locale;

public class MCShareBindSitesActivity extends MCShareBaseActivity {

	private Button refreshBtn;
	private RelativeLayout lanSelectContainer;
	private Button selectLanBtn;

	private Button zhCnBtn;
	private Button zhTwBtn;
	private Button enBtn;
	private Button jaJpBtn;
	private Button koBtn;
	private Button deBtn;
	private Button esBtn;
	private Button frBtn;
	private Button itBtn;
	private Button ptBtn;
	private Button backBtn;
	private ListView siteListView;

	private MCShareBindSitesAdapter adapter;
	/**
	 * Replaced wholesale by each background load, then read inside the runnable that
	 * updateListView posts.
	 */
	private List<MCShareSyncSiteModel> siteModelList;
	/**
	 * Created at construction, so it uses the looper of the constructing thread; runnables posted
	 * from worker threads run there.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Language and country sent to the service; after a language button is pressed, cty may be
	 * "_CN", "_TW" or "".
	 */
	private String lan;
	private String cty;
	
	/**
	 * Stays -1 when the intent has no "uid" extra, and is passed on unchanged.
	 */
	private int userId=-1;

	private String appKey;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mc_lib_widget_main_menu_appchina);
		
		initProgressBox();
		
		
		userId = getIntent().getIntExtra("uid", -1);
		
		String appKeyIn = getIntent().getStringExtra("appKey");
		// A missing or empty extra falls back to the resource string.
		if (appKeyIn != null && !"".equals(appKeyIn)) {
			appKey=appKeyIn;
		}else{
			appKey = this
					.getResources()
					.getString(R.dimen.updatebar_padding);
		}
		

		lan = Locale.getDefault().getLanguage();
		cty = getResources().getConfiguration().locale.getCountry();

		MCShareSyncSiteService shareService = new MCShareSyncSiteServiceImpl(
				this);

		MCShareUserSitesModel userSiteModel = shareService
				.getAllSitesLocally(userId);

		// Stored settings override the device locale, with the "_CN"/"_TW" markers reduced to
		// plain country codes, e.g. "_TW" becomes "TW".
		if (userSiteModel != null) {
			lan = userSiteModel.getLan();
			cty = userSiteModel.getCty();
			if(cty.equals("_CN")){
				cty="CN";
			}else if(cty.equals("_TW")){
				cty="TW";
			}
			// A blank stored language falls back to the device language; only for Chinese is the
			// country also reset to the device country.
			if (lan == null || lan.equals("")) {
				lan = Locale.getDefault().getLanguage();
				if (lan.equals(Locale.CHINESE.getLanguage())) {
					cty = this.getResources().getConfiguration().locale
							.getCountry();
				}
			}
		}
		// Runs after lan and cty are settled, because the language button label is derived from
		// them.
		initWidgets();
		// The first load passes true so a cached site list is shown without calling the service
		// when one exists.
		new Thread() {
			public void run() {
				siteModelList = getSiteModels(lan, cty,true);
				updateListView();
			};
		}.start();
	}

	private void initWidgets() {
		
		lanSelectContainer = (RelativeLayout) this
				.findViewById(R.id.mcLibFriendsEvents);
		zhCnBtn = (Button) this.findViewById(R.id.mcLibUserFollows);
		zhTwBtn = (Button) this.findViewById(R.id.mcLibUserFans);
		enBtn = (Button) this.findViewById(R.id.mcLibRecommendUsers);
		jaJpBtn = (Button) this.findViewById(R.id.mcLibSearchBar);
		koBtn = (Button) this.findViewById(R.id.mcLibSearchUserEditText);
		deBtn = (Button) this.findViewById(R.id.mcLibSearchBtn);
		esBtn = (Button) this.findViewById(R.id.mcLibBasicSetting);
		frBtn = (Button) this.findViewById(R.id.mcLibPasswordSetting);
		itBtn = (Button) this.findViewById(R.id.mcLibSaveBtn);
		ptBtn = (Button) this.findViewById(R.id.mcLibSavingPrgBar);

		selectLanBtn = (Button) this.findViewById(R.id.mcLibAppChinaRank);
		backBtn = (Button) this.findViewById(R.id.mcLibAppChinaRecommend);
		refreshBtn = (Button) this.findViewById(R.id.mcLibAppChinaCategory);

		siteListView = (ListView) this.findViewById(R.id.mcLibAppChinaSearch);

		selectLanBtn.setText(MCShareLanHelper.getCurrentLan(lan, cty));
		// Tapping the open language panel itself closes it.
		lanSelectContainer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hideSelectLanBox();
			}
		});
		selectLanBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (lanSelectContainer.getVisibility() == View.VISIBLE) {
					hideSelectLanBox();
				} else {
					showSelectLanBox();
				}
			}
		});
		backBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Refresh passes false, so the local copy is skipped and the service is always asked
		// again.
		refreshBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showProgressBar();
				new Thread() {
					public void run() {
						siteModelList = getSiteModels(lan, cty,false);
						updateListView();
					};
				}.start();
			}
		});
		
		// Each button carries a language code, a country marker and the string resource for the
		// button label; only the two Chinese variants use a country marker.
		zhCnBtn.setOnClickListener(new LanSelectOnClickListener(Locale.CHINESE
				.getLanguage(), "_CN", R.dimen.info_layout_hidden_bottom));
		zhTwBtn.setOnClickListener(new LanSelectOnClickListener(Locale.CHINESE
				.getLanguage(), "_TW", R.dimen.text_list_title_width));
		enBtn.setOnClickListener(new LanSelectOnClickListener(
				Locale.ENGLISH.getLanguage(), "", R.dimen.text_list_thumbnail_width));
		jaJpBtn.setOnClickListener(new LanSelectOnClickListener(
				Locale.JAPANESE.getLanguage(), "", R.dimen.text_list_thumbnail_height));
		koBtn.setOnClickListener(new LanSelectOnClickListener(
				Locale.KOREAN.getLanguage(), "", R.dimen.comment_box_height));
		deBtn.setOnClickListener(new LanSelectOnClickListener(
				Locale.GERMAN.getLanguage(), "", R.dimen.widget_info_top_bar_height));
		// Passed as literals because java.util.Locale has no constants for Spanish or Portuguese.
		esBtn.setOnClickListener(new LanSelectOnClickListener("es", "", R.dimen.info_center_item_pad_top));
		frBtn.setOnClickListener(new LanSelectOnClickListener(
				Locale.FRENCH.getLanguage(), "", R.dimen.big_img_progress_bar_height));
		itBtn.setOnClickListener(new LanSelectOnClickListener(
				Locale.ITALIAN.getLanguage(), "", R.dimen.info_detail_img_expand_touch_width));
		ptBtn.setOnClickListener(new LanSelectOnClickListener("pt", "", R.dimen.weibo_detail_img_expand_touch_width));

	}

	/**
	 * Switches the activity to one language, updates the label and reloads the site list from the
	 * service.
	 */
	class LanSelectOnClickListener implements OnClickListener {

		private String lan;
		private String cty;
		private int currentLan;

		public LanSelectOnClickListener(String lan, String cty,
				int currentLan) {
			this.lan = lan;
			this.cty = cty;
			this.currentLan = currentLan;
		}

		public void onClick(View v) {
			// Runs on the UI thread inside onClick, so the label changes before the load begins.
			selectLanBtn.setText(currentLan);
			MCShareBindSitesActivity.this.lan = lan;
			MCShareBindSitesActivity.this.cty = cty;
			new Thread() {
				public void run() {
					// These can be called from the worker thread because both only post to a
					// Handler.
					showProgressBar();
					hideSelectLanBox();
					siteModelList = getSiteModels(LanSelectOnClickListener.this.lan,
							LanSelectOnClickListener.this.cty, false);
					updateListView();
				};
			}.start();

		}

	}

	/**
	 * Builds a fresh adapter for each load instead of updating the old one, then hides the
	 * progress bar.
	 */
	private void updateListView() {
		mHandler.post(new Runnable() {
			public void run() {
				adapter = new MCShareBindSitesAdapter(
						MCShareBindSitesActivity.this,
						R.layout.mc_lib_widget_main_menu_events,userId,appKey,mHandler);
				adapter.setSiteModelList(siteModelList);
				siteListView.setAdapter(adapter);
				hideProgressBar();
			}
		});

	}

	private void showSelectLanBox() {
		mHandler.post(new Runnable() {
			public void run() {
				lanSelectContainer.setVisibility(View.VISIBLE);
			}
		});
	}

	private void hideSelectLanBox() {
		mHandler.post(new Runnable() {
			public void run() {
				lanSelectContainer.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Returns the site list for the given language. With isReadLocally it prefers the stored sites
	 * and re-marks each bind flag, falling back to the service when nothing is stored or the
	 * stored list is empty.
	 */
	private List<MCShareSyncSiteModel> getSiteModels(String lan, String cty,
			boolean isReadLocally) {
		List<MCShareSyncSiteModel> siteModelList;
		MCShareSyncSiteService shareService = new MCShareSyncSiteServiceImpl(
				this);
		if (isReadLocally) {
			// read data from local first.
			MCShareUserSitesModel userSiteModel = shareService
					.getAllSitesLocally(userId);
			if (userSiteModel == null) {
				siteModelList = shareService.getAllSites(userId,appKey,
						getResources().getString(R.dimen.updatebar_height), lan, cty);

			} else {
				// Parses the stored JSON into models for this user.
				List<MCShareSyncSiteModel> localModels = MCShareSyncSiteServiceHelper
						.getSyncSiteModelList(userId, userSiteModel.getSiteListJson());
				if (localModels != null && !localModels.isEmpty()) {
					// The bind flag is recomputed from the current user's sites rather than kept
					// from the stored data.
					for (int i = 0; i < localModels.size(); i++) {
						MCShareSyncSiteModel model = localModels.get(i);
						if(isSiteBind(model)){
							model.setBind(true);
						}else{
							model.setBind(false);
						}
					}
					siteModelList = localModels;

				} else {
					// An empty parsed list counts the same as no stored data.
					siteModelList = shareService.getAllSites(userId,appKey,
							getResources().getString(R.dimen.updatebar_height), lan, cty);
				}
			}
		} else {
			siteModelList = shareService.getAllSites(userId,appKey,
					getResources().getString(R.dimen.updatebar_height), lan, cty);
		}

		return siteModelList;
	}

	/**
	 * Matches by site id against the list held statically by MCShareAppActivity; e.g. site id 5 is
	 * bound only if an entry with id 5 exists. A null list means not bound.
	 */
	public static boolean isSiteBind(MCShareSyncSiteModel syncSiteModel){
		if(MCShareAppActivity.userSyncSiteModelList!=null){
			for(int i=0;i<MCShareAppActivity.userSyncSiteModelList.size();i++){
				MCShareSyncSiteModel model = MCShareAppActivity.userSyncSiteModelList.get(i);
				if(model.getSiteId()==syncSiteModel.getSiteId()){
					return true;
				}
			}
			return false;
		}
		return false;
	}
	/**
	 * Supplies the progress bar methods with the Handler the list updates also use.
	 */
	@Override
	public Handler getCurrentHandler() {
		return mHandler;
	}
}
