/*
 * Shows one app's details and a button that opens, installs or downloads it. onCreate reads the
 * app id from the intent and binds the views. It then starts GetAppInfoTask, which fetches the
 * AppInfoModel off the UI thread and fills the views through initViewData. Icon and snapshot
 * images load asynchronously. Each loaded snapshot is stored in appSnapShotImage and triggers an
 * UPDATE_SNAPSHOT message, and mHandler then rebuilds the gallery adapter on the UI thread.
 * appInfoModel is shared state: the task sets it, initViewData and DownloadListener read it, and
 * it is set back to null when the server returns an error code.
 */
package com.brasanix.lib.android.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.android.model.MCLibDownloadProfileModel;
import com.brasanix.android.service.MCLibDownloadManagerService;
import com.brasanix.android.service.impl.MCLibDownloadManagerServiceImpl;
import com.brasanix.android.service.installer.manager.MCLibInstallerManager;
import com.brasanix.android.service.installer.manager.impl.MCLibInstallerManagerImpl;
import com.brasanix.appchina.android.model.AppInfoModel;
import com.brasanix.appchina.android.service.AppInfoService;
import com.brasanix.appchina.android.service.impl.AppInfoServiceImpl;
import com.brasanix.lib.android.R;
import com.brasanix.lib.android.constants.MCLibAppChinaConstants;
import com.brasanix.lib.android.ui.activity.adapter.MCLibAppChinaSnapshotImageAdapter;
import com.brasanix.lib.android.ui.delegate.MCLibUpdateListDelegate;
import com.brasanix.lib.android.utils.MCLibApkInfoUtil;
import com.brasanix.lib.android.utils.MCLibAsyncImageLoader;
import com.brasanix.lib.android.utils.MCLibBitmapCallback;
import com.brasanix.share.android.activity.utils.MCShareImageUtil;
import com.brasanix.lib.android.utils.MCLibRequestAppChinaErrorUtil;
import com.brasanix.lib.android.utils.i18n.MCLibStringBundleUtil;

import java.io.File;

public class MCLibAppChinAppDetailsActivity extends MCLibUIBaseActivity implements MCLibUpdateListDelegate {

	private TextView appTitle;
	
	private TextView appSize;
	
	private TextView appVersion;
	
	private TextView appUpdateTime;
	
	private TextView appDownLoadCount;
	
	private TextView appRatingCount;
	
	private TextView appSnapshatSize;
	
	private ImageView appIcon;
	
	private Gallery appSnapshot;
	
	private Button backBtn;
	
	private Button downloadBtn;
	
	private TextView appInfoDetail;
	
	private TextView appDetailText;
	
	private RatingBar ratingBar;
	
	/**
	 * One slot per snapshot, filled out of order as images arrive; slots not yet loaded stay null
	 * when the adapter is rebuilt.
	 */
	private Bitmap[] appSnapShotImage = null;
	
	private MCLibAppChinaSnapshotImageAdapter mcLibAppChinaSnapshotImageAdapter;
	
	private AppInfoService appInfoService;
	
	private int appId;
	
	private AppInfoModel appInfoModel;
	
	/**
	 * True when no download profile exists or the stored version differs from the current version
	 * name; the click handler recomputes it on every click.
	 */
	private boolean isNeedUpdateOrDownload = false;
	
	private static final int UPDATE_SNAPSHOT = 1;
	
	private MCLibAsyncImageLoader asyncImageLoader;
	
	
	/**
	 * Handles only UPDATE_SNAPSHOT and ignores any other message. It is also passed to
	 * MCShareImageUtil for the icon and returned by getCurrentHandler.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		    if (msg.what == UPDATE_SNAPSHOT) {
		        
		        // A fresh adapter is built from the current bitmap array on every arriving
		        // snapshot. So with three snapshots the gallery is rebuilt up to three times, each
		        // showing whatever has loaded so far.
		        mcLibAppChinaSnapshotImageAdapter = new MCLibAppChinaSnapshotImageAdapter(MCLibAppChinAppDetailsActivity.this,appInfoModel.getAppInfoSnapshotUrlList(),appSnapShotImage);
		        appSnapshot.setAdapter(mcLibAppChinaSnapshotImageAdapter);
		        appSnapshot.setVisibility(View.VISIBLE);
		        mcLibAppChinaSnapshotImageAdapter.setmImageIds(appSnapShotImage);
		        mcLibAppChinaSnapshotImageAdapter.notifyDataSetInvalidated();
		        mcLibAppChinaSnapshotImageAdapter.notifyDataSetChanged();
		        
		    } 
		}
	};

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mc_lib_appchina_app_detail);
		appInfoService = new AppInfoServiceImpl(this);
		asyncImageLoader = new MCLibAsyncImageLoader(this);
		// initIntentData must run before the task starts, because the task uses appId. initWidgets
		// must run before any view field is used.
		initIntentData();
		initWindowTitle();
		initSysMsgWidgets();
		initWidgets();
		initNavBottomBar(106);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    // The gallery is hidden before finishing, and the snapshot bitmaps are then
			    // recycled by URL. The null check covers leaving before the details have loaded,
			    // or after an error cleared the model.
			    appSnapshot.setVisibility(View.INVISIBLE);  
			    finish();
			    if (appInfoModel != null){
			    	asyncImageLoader.recycleBitmap(appInfoModel.getAppInfoSnapshotUrlList());
			    }
			}
		});
		
		new GetAppInfoTask().execute();
		
	}
	
	private class GetAppInfoTask extends AsyncTask<Void, Void, AppInfoModel> {
		
		@Override
		protected AppInfoModel doInBackground(Void... params) {
			
			// The result is also stored in the field, so the button listener and the handler can
			// read it.
			appInfoModel = appInfoService.getAppInfo("appDetail", appId);
			return appInfoModel;
		}
		
		@Override
		protected void onPostExecute(AppInfoModel result) {
			
			hideProgressBar();
			// A null error code or "1" counts as success. Any other code shows a converted message
			// and clears the model, which leaves the detail views unfilled.
			if (result.getErrorCode() !=null && !result.getErrorCode().equals("1")){
				Toast.makeText(MCLibAppChinAppDetailsActivity.this, MCLibRequestAppChinaErrorUtil.convertErrorCode(MCLibAppChinAppDetailsActivity.this, result.getErrorCode()), Toast.LENGTH_SHORT).show();
				appInfoModel = null;
			} else {
				initViewData();
			}
		}

		@Override
		protected void onPreExecute() {
			// The progress bar stays visible until onPostExecute hides it.
			showProgressBar();
			super.onPreExecute();
		}
	}
	
	@Override
	public void updateList(int page, int pageSize, boolean isReadLocally) {
		
	}
	
	   
    private void initIntentData(){
    	
    	// Without the APP_ID extra the id falls back to DEFAULT_ID, which is 0.
    	appId = getIntent().getIntExtra(MCLibAppChinaConstants.APP_ID,MCLibAppChinaConstants.DEFAULT_ID);
    }
	
	
    private void initWidgets() {
        
        initProgressBox();
        // The progress box is created and then hidden straight away; GetAppInfoTask shows it again
        // before fetching.
        hideProgressBar();
    	
        backBtn = (Button) findViewById(R.id.mcLibAppChinaBackBtn);
        
        appTitle = (TextView) findViewById(R.id.appName);
        appSize = (TextView) findViewById(R.id.appSize);
        appVersion = (TextView) findViewById(R.id.appVision);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        appUpdateTime = (TextView) findViewById(R.id.appUpdateDate);
        appDownLoadCount = (TextView) findViewById(R.id.appDownloadCount);
        appRatingCount = (TextView) findViewById(R.id.appRatingCount);
        appIcon = (ImageView) findViewById(R.id.appIcon);
        appSnapshot = (Gallery) findViewById(R.id.gallery);
        appSnapshatSize =  (TextView) findViewById(R.id.size);
        appInfoDetail = (TextView) findViewById(R.id.appInfoDetail);
        appDetailText = (TextView) findViewById(R.id.appDetailText);
        
        appSnapshot.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
     
                // Shows the one-based position against the adapter's item count, so position 0 of
                // 4 reads "1/4".
                appSnapshatSize.setText((position + 1)+ "/" + appSnapshot.getAdapter().getCount());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                
            }
        });
        
        downloadBtn = (Button) findViewById(R.id.mcLibAppChinaDownload);

		downloadBtn.setOnClickListener(new DownloadListener());

    }
    
    private void initDownloadBtn(){
        
        // With no model there is nothing to act on, so the button is hidden.
        if (appInfoModel == null) {

        	downloadBtn.setVisibility(View.INVISIBLE);
    
        } else {
        	downloadBtn.setVisibility(View.VISIBLE);
        	downloadBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.mc_lib_button_bar_publish));
			
            MCLibDownloadManagerService dms = new MCLibDownloadManagerServiceImpl(
                    MCLibAppChinAppDetailsActivity.this);
            MCLibDownloadProfileModel downloadProfileModel = dms
                    .getDownloadProfileModel(appInfoModel.getId());

            // Label priority: "open" if the package is installed, then "install" if the APK file
            // exists and the profile status is 2, otherwise "download". Unlike the click handler,
            // this check ignores whether the stored version matches.
            if (MCLibApkInfoUtil.isInstall(this, appInfoModel.getPackageName())) {
            	downloadBtn.setText(getResources().getString(R.string.mc_lib_appchina_app_open));
                
            } else {
                File apkFile = MCLibApkInfoUtil.getApk(this, appInfoModel.getName());
				if (apkFile != null && downloadProfileModel != null
						&& downloadProfileModel.getStatus() == 2) {
					downloadBtn.setText(getResources().getString(R.string.mc_lib_appchina_app_install));

                } else {
                	downloadBtn.setText(getResources().getString(R.string.mc_lib_appchina_app_download));

                }

            }
        }
    }
    
    
	private void initViewData() {
	    // The button is set and the views are made visible before the texts are filled.
	    initDownloadBtn();
		showView();
        appTitle.setText(appInfoModel.getName());
        // The size passes through MCLibApkInfoUtil.getAppSize and is then put into the string
        // resource with resolveString.
        String[] arg = {MCLibApkInfoUtil.getAppSize(this.appInfoModel.getSize())};
        appSize.setText(MCLibStringBundleUtil.resolveString(R.string.mc_lib_appchina_appSize,arg, this));
        appVersion.setText(getResources().getString(R.string.mc_lib_appchina_appVersion)+appInfoModel.getVersionName());
        // The rating is turned into a float by way of its string form.
        ratingBar.setRating(Float.parseFloat(String.valueOf(appInfoModel.getRating())));
        appUpdateTime.setText(getResources().getString(R.string.mc_lib_appchina_appUpdateTime)+appInfoModel.getLastUpdate());
        appDownLoadCount.setText(getResources().getString(R.string.mc_lib_appchina_appDownload_count)+appInfoModel.getDownloadMin());
        appRatingCount.setText(getResources().getString(R.string.mc_lib_appchina_appRating_count)+appInfoModel.getRatingCount());
        
		// The icon loads on its own thread, with mHandler passed along for the view update.
		new Thread(new Runnable() {

			@Override
			public void run() {

				MCShareImageUtil.updateImage(appIcon, appInfoModel.getIconUrl(),
						MCLibAppChinAppDetailsActivity.this, R.drawable.mc_lib_app_img,
						mHandler);

			}

		}).start();
		
        appInfoDetail.setText(appInfoModel.getDescription());
        // update snapshot
		appSnapShotImage = new Bitmap[appInfoModel.getSnapshotSize()];
		
        for (int i = 0; i < appInfoModel.getAppInfoSnapshotUrlList().size(); i++){
            updateImage(appInfoModel.getAppInfoSnapshotUrlList().get(i),i);
        }
	
	}
	
	private void showView(){
		appTitle.setVisibility(View.VISIBLE);
        appSize.setVisibility(View.VISIBLE);
        appVersion.setVisibility(View.VISIBLE);
        ratingBar.setVisibility(View.VISIBLE);
        appUpdateTime.setVisibility(View.VISIBLE);
        appDownLoadCount.setVisibility(View.VISIBLE);
        appRatingCount.setVisibility(View.VISIBLE);
        appIcon.setVisibility(View.VISIBLE);
        appSnapshot.setVisibility(View.VISIBLE);
        appSnapshatSize.setVisibility(View.VISIBLE);
        appInfoDetail.setVisibility(View.VISIBLE);
        appDetailText.setVisibility(View.VISIBLE);
	}
	
	class DownloadListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A null or empty APK URL shows a tip instead of downloading.
			if (appInfoModel.getApkUrl() == null || appInfoModel.getApkUrl().equals("")) {
				Toast.makeText(MCLibAppChinAppDetailsActivity.this, R.string.mc_lib_app_ios_tip, Toast.LENGTH_SHORT).show();
			} else {
	            MCLibDownloadManagerService dms = new MCLibDownloadManagerServiceImpl(
	                    MCLibAppChinAppDetailsActivity.this);
	            MCLibDownloadProfileModel downloadProfileModel = dms
	                    .getDownloadProfileModel(appInfoModel.getId());
	            // An existing profile with the same version as the app needs no new download; a
	            // missing profile or a different version does.
	            if (downloadProfileModel != null) {
					if (downloadProfileModel.getVersion().equals(
							appInfoModel.getVersionName())) {
						isNeedUpdateOrDownload = false;
					} else {
						isNeedUpdateOrDownload = true;
					}
	
				} else {
					isNeedUpdateOrDownload = true;
				}
				// An installed package is launched through its launch intent and nothing is
				// downloaded.
				if (MCLibApkInfoUtil.isInstall(
						MCLibAppChinAppDetailsActivity.this, appInfoModel
								.getPackageName())) {
					Intent intent = getPackageManager()
							.getLaunchIntentForPackage(
									appInfoModel.getPackageName());
					// A package with no launchable activity has no intent to start.
					if (intent != null) {
						startActivity(intent);
					}
				} else {
					File apkFile = MCLibApkInfoUtil.getApk(
							MCLibAppChinAppDetailsActivity.this, appInfoModel.getName());
					// isNeedUpdateOrDownload being false means a profile was found. That makes the
					// status read safe, because the && stops first when the flag is true.
					if (apkFile != null && isNeedUpdateOrDownload == false
							&& downloadProfileModel.getStatus() == 2) {
						MCLibInstallerManager im = new MCLibInstallerManagerImpl(
								MCLibAppChinAppDetailsActivity.this);
						im.doInstallPkg(apkFile);
					} else {
						// A leftover APK whose profile has status 2 is deleted before the new
						// download is queued.
						if(apkFile != null && downloadProfileModel != null){
							if(downloadProfileModel.getStatus() == 2){
								apkFile.delete();
							}
						}
						
						MCLibDownloadProfileModel model = new MCLibDownloadProfileModel();
						model.setAppId(appInfoModel.getId());
						model.setAppName(appInfoModel.getName());
						// The new profile starts at zero bytes with status 0 and stop request 0.
						// It records the current version, which the next click compares against.
						model.setDownloadSize(0);
						model.setFileSize(0);
						model.setUrl(appInfoModel.getApkUrl());
						model.setStatus(0);
						model.setStopReq(0);
						model.setAppType(1);
						model.setVersion(appInfoModel.getVersionName());

						// With no profile, or status 2 or 3, the new model is stored with false.
						// Any other status reuses the existing profile with its stop request
						// cleared and stores it with true.
						if (downloadProfileModel == null
								|| downloadProfileModel.getStatus() == 2
								|| downloadProfileModel.getStatus() == 3) {
							model.setDownloadSize(0);
							dms.addOrUpdateDownloadProfile(model, false);
						} else {
							downloadProfileModel
									.setStopReq(0);
							try {
								dms.addOrUpdateDownloadProfile(
										downloadProfileModel, true);
							} catch (Exception e) {
							}
						}
						// After any download is queued, the download manager screen opens.
						Intent intent = new Intent(
								MCLibAppChinAppDetailsActivity.this,
								MCLibDownloadManagerActivity.class);
						startActivity(intent);
					}
	
				}
			}
		}
	}
	

	private void updateImage(final String imageUrl, final int index){
		
	    // Concatenating with "" turns a null URL into the text "null" instead of passing null.
	    asyncImageLoader.loadBitmap("" + imageUrl, 
                false, false, new MCLibBitmapCallback() {
                    
                    @Override
                    public void imageLoaded(Bitmap bitmap, String imageUrl) {

                            if (bitmap != null) {
                                // Storing by index keeps each bitmap in its URL's slot, whatever
                                // order the loads finish in. The message makes the handler refresh
                                // the gallery.
                                appSnapShotImage[index] = bitmap;
                                mHandler.sendEmptyMessage(UPDATE_SNAPSHOT); 
                            }
                            else {
                                // A failed image shows a toast and leaves its slot null; the other
                                // snapshots still load.
                                Toast.makeText(MCLibAppChinAppDetailsActivity.this, getResources().getString(R.string.mc_lib_appchina_download_image_fail), Toast.LENGTH_SHORT).show();
                            }

                    }
                });
	
	}

	@Override
	public Handler getCurrentHandler() {
		return mHandler;
	}

}
