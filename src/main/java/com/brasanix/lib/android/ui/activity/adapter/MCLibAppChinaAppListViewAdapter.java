/*
 * Shows a list of app-info models as rows with a name, size, rating, icon and one action button,
 * and opens a details screen when a row is tapped. For each row, getView fills a holder of child
 * views and asks the async loader for the icon. It then sets the button's look from two checks:
 * whether the package is installed, and whether a local APK exists alongside a stored download
 * profile whose status is 2. At click time the button handler repeats those checks and then
 * launches the installed app, installs the local APK, or saves a download profile and opens the
 * download manager screen. A new download service object is built on every bind and every click,
 * and the only state kept between clicks is isNeedUpdateOrDownload.
 */
package com.brasanix.lib.android.ui.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.android.model.MCLibDownloadProfileModel;
import com.brasanix.android.service.MCLibDownloadManagerService;
import com.brasanix.android.service.impl.MCLibDownloadManagerServiceImpl;
import com.brasanix.android.service.installer.manager.MCLibInstallerManager;
import com.brasanix.android.service.installer.manager.impl.MCLibInstallerManagerImpl;
import com.brasanix.appchina.android.model.CategoryItemAppInfoModel;
import com.brasanix.lib.android.R;
import com.brasanix.lib.android.ui.activity.MCLibAppChinAppDetailsActivity;
import com.brasanix.lib.android.ui.activity.MCLibDownloadManagerActivity;
import com.brasanix.lib.android.ui.activity.adapter.holder.MCLibAppChinaAppListViewAdapterHolder;
import com.brasanix.lib.android.utils.MCLibApkInfoUtil;
import com.brasanix.lib.android.utils.MCLibAsyncImageLoader;
import com.brasanix.lib.android.utils.MCLibBitmapCallback;

import java.io.File;
import java.util.List;

public class MCLibAppChinaAppListViewAdapter extends MCLibBaseArrayAdapter {

    private Activity ctx;
    /**
     * getCount, getItem and getView read this field, not the list handed to the base adapter, so
     * the two can differ after setAppList.
     */
    private List<CategoryItemAppInfoModel> appList;
    private LayoutInflater inflater;
    private int rowResourceId;
    /**
     * One loader serves the icon lookups of every row this adapter binds.
     */
    public MCLibAsyncImageLoader asyncImageLoader;
    // 记录是否需要下载或更新
    private boolean isNeedUpdateOrDownload = false;

    public MCLibAppChinaAppListViewAdapter(Activity ctx,
            List<CategoryItemAppInfoModel> appList, int rowResourceId) {
        super(ctx, rowResourceId, appList);
        this.ctx = ctx;
        this.appList = appList;
        this.inflater = LayoutInflater.from(ctx);
        this.rowResourceId = rowResourceId;
        asyncImageLoader = new MCLibAsyncImageLoader(ctx);
    }

    @Override
    public int getCount() {
        return appList.size();
    }

    @Override
    public Object getItem(int position) {
        return appList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<CategoryItemAppInfoModel> getAppList() {
        return appList;
    }

    public void setAppList(List<CategoryItemAppInfoModel> appList) {
        // Only this adapter's own reference changes; the list view is not notified and the base
        // adapter keeps the original list.
        this.appList = appList;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        final CategoryItemAppInfoModel categoryItemAppInfoModel = appList.get(position);
        final MCLibAppChinaAppListViewAdapterHolder holder;

        // Position 0 always gets a newly inflated row even when a recycled view is offered. Every
        // other position reuses the offered view and the holder tagged on it.
        if (view == null || position == 0) {
            view = inflater.inflate(rowResourceId, null);
            holder = new MCLibAppChinaAppListViewAdapterHolder();
            initMCAppChinaAppListViewAdapterHolder(view, holder);
            view.setTag(holder);
        } else {
            holder = (MCLibAppChinaAppListViewAdapterHolder) view.getTag();
        }

        // 加载名称
        holder.getAppName().setText(categoryItemAppInfoModel.getName());

        // The raw size passes through getAppSize and is shown with a literal "MB" suffix.
        holder.getAppSize().setText(
                MCLibApkInfoUtil.getAppSize(categoryItemAppInfoModel.getSize()) + "MB");

        // 加载评分
        holder.getRatingBar().setRating(
                Float.parseFloat(String.valueOf(categoryItemAppInfoModel.getRating())));

        // 加载应用图片
        updateImage(categoryItemAppInfoModel.getIconUrl(), holder);

        initDownloadBtnOrInstallBtn(holder, categoryItemAppInfoModel);

        // 给下载按钮添加事件
        holder.getDownload().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (categoryItemAppInfoModel.getApkUrl() != null
                        && !categoryItemAppInfoModel.getApkUrl().equals("")) {
                    MCLibDownloadManagerService dms = new MCLibDownloadManagerServiceImpl(ctx);

                    // 判断数据库是否存在
                    MCLibDownloadProfileModel downloadProfileModel = dms
                            .getDownloadProfileModel(categoryItemAppInfoModel.getId());
                    // For example, a stored version "1.0" against a listed "1.1" sets the flag
                    // true, matching versions set it false, and no stored profile sets it true.
                    if (downloadProfileModel != null) {
                        if (downloadProfileModel.getVersion().equals(
                                categoryItemAppInfoModel.getVersionName())) {
                            isNeedUpdateOrDownload = false;
                        } else {
                            isNeedUpdateOrDownload = true;
                        }
                    } else {
                        isNeedUpdateOrDownload = true;
                    }

                    // An installed package wins over any stored download or local APK and is only
                    // launched.
                    if (MCLibApkInfoUtil.isInstall(ctx, categoryItemAppInfoModel.getPackageName())) {
                        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(
                                categoryItemAppInfoModel.getPackageName());
                        // A package with no launchable activity has no intent to start.
                        if (intent != null) {
                            ctx.startActivity(intent);
                        }
                    } else {
                        File apkFile = MCLibApkInfoUtil.getApk(ctx,
                                categoryItemAppInfoModel.getName());
                        // When the flag is false a profile must exist, because a null profile sets
                        // it true, so getStatus is never called on null here.
                        if (apkFile != null && !isNeedUpdateOrDownload
                                && downloadProfileModel.getStatus() == 2) {
                            MCLibInstallerManager im = new MCLibInstallerManagerImpl(ctx);
                            im.doInstallPkg(apkFile);
                        } else {
                            // 删除原文件
                            if (apkFile != null && downloadProfileModel != null
                                    && downloadProfileModel.getStatus() == 2) {
                                apkFile.delete();
                            }
                            // 如果当前不是下载状态，没用或者版本不一样就更新
                            MCLibDownloadProfileModel model = new MCLibDownloadProfileModel();
                            model.setAppId(categoryItemAppInfoModel.getId());
                            model.setAppName(categoryItemAppInfoModel.getName());
                            model.setFileSize(0);
                            model.setUrl(categoryItemAppInfoModel.getApkUrl());
                            model.setStatus(0);
                            model.setStopReq(0);
                            model.setAppType(1);
                            model.setVersion(categoryItemAppInfoModel.getVersionName());
                            if (downloadProfileModel != null
                                    && downloadProfileModel.getStatus() != 2
                                    && downloadProfileModel.getStatus() != 3) {
                                // A stored profile with any other status keeps its progress and
                                // only has stopReq cleared before it is saved with true; any
                                // exception from the save is swallowed.
                                downloadProfileModel
                                        .setStopReq(0);
                                try {
                                    dms.addOrUpdateDownloadProfile(downloadProfileModel, true);
                                } catch (Exception e) {
                                }
                            } else {
                                model.setDownloadSize(0);
                                dms.addOrUpdateDownloadProfile(model, false);
                            }

                            // The download manager screen opens after either save path.
                            Intent intent = new Intent(ctx, MCLibDownloadManagerActivity.class);
                            ctx.startActivity(intent);
                        }
                    }
                } else {
                    // 没有下载地址时给出提示
                    Toast.makeText(ctx, R.string.mc_lib_app_ios_tip, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A tap on the row outside the button opens the details screen for this model's id.
        view.setOnClickListener(new AppListClickListener(categoryItemAppInfoModel));

        return view;
    }

    /**
     * Looks up the child views once per inflated row so that later binds read them from the
     * holder.
     */
    private void initMCAppChinaAppListViewAdapterHolder(View view,
            MCLibAppChinaAppListViewAdapterHolder holder) {
        holder.setAppIcon((ImageView) view.findViewById(R.id.appIcon));
        holder.setAppName((TextView) view.findViewById(R.id.appName));
        holder.setAppSize((TextView) view.findViewById(R.id.appSize));
        holder.setDownload((Button) view.findViewById(R.id.downloadButton));
        holder.setRatingBar((RatingBar) view.findViewById(R.id.ratingBar));
        holder.setBtnText((TextView) view.findViewById(R.id.btnText));
    }

    private void updateImage(final String imageUrl,
            final MCLibAppChinaAppListViewAdapterHolder holder) {
        // "" + imageUrl turns a null URL into the string "null", so loadBitmap is never passed
        // null. The icon view keeps the URL it shows, so a late load for a reused row is dropped.
        holder.getAppIcon().setTag("" + imageUrl);
        Bitmap cachedImage = asyncImageLoader.loadBitmap("" + imageUrl, new MCLibBitmapCallback() {
            @Override
            public void imageLoaded(Bitmap bitmap, String imageUrl) {
                if (bitmap != null) {
                    // The URL passed back by the loader must still match the icon's tag. Otherwise
                    // the view has been rebound to another app and the bitmap is dropped.
                    if (imageUrl.equals(holder.getAppIcon().getTag())) {
                        holder.getAppIcon().setImageBitmap(bitmap);
                    }
                } else {
                    // Each failed load shows its own toast, so several failed rows give several
                    // toasts.
                    Toast.makeText(
                            ctx,
                            ctx.getResources().getString(R.string.mc_lib_appchina_download_image_fail),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A null or recycled result shows the default icon at once; the callback may replace it
        // when the load finishes.
        if (cachedImage == null) {
            holder.getAppIcon().setImageResource(R.drawable.app_icon);
        } else {
            if (cachedImage.isRecycled()) {
                holder.getAppIcon().setImageResource(R.drawable.app_icon);
            } else {
                holder.getAppIcon().setImageBitmap(cachedImage);
            }
        }
    }

    /**
     * Uses the same installed, local-APK and status-2 checks as the click handler to pick the
     * open, install or download look, but does not compare versions.
     */
    private void initDownloadBtnOrInstallBtn(final MCLibAppChinaAppListViewAdapterHolder holder,
            CategoryItemAppInfoModel categoryItemAppInfoModel) {
        MCLibDownloadManagerService dms = new MCLibDownloadManagerServiceImpl(ctx);
        MCLibDownloadProfileModel downloadProfileModel = dms
                .getDownloadProfileModel(categoryItemAppInfoModel.getId());
        if (MCLibApkInfoUtil.isInstall(ctx, categoryItemAppInfoModel.getPackageName())) {
            holder.getDownload().setBackgroundResource(R.drawable.mc_lib_appchina_installed);
            holder.getBtnText().setText(
                    ctx.getResources().getString(R.string.mc_lib_appchina_app_open));
        } else {
            File apkFile = MCLibApkInfoUtil.getApk(ctx, categoryItemAppInfoModel.getName());
            if (apkFile != null && downloadProfileModel != null
                    && downloadProfileModel.getStatus() == 2) {
                holder.getDownload().setBackgroundResource(R.drawable.mc_lib_appchina_installed);
                holder.getBtnText().setText(
                        ctx.getResources().getString(R.string.mc_lib_appchina_app_install));
            } else {
                holder.getDownload().setBackgroundResource(R.drawable.mc_lib_appchina_download);
                holder.getBtnText().setText(
                        ctx.getResources().getString(R.string.mc_lib_appchina_app_download));
            }
        }
    }

    /**
     * Holds the model of the row it was made for, so each row's tap sends that row's id as
     * "app_id".
     */
    class AppListClickListener implements View.OnClickListener {
        CategoryItemAppInfoModel categoryItemAppInfoModel;

        public AppListClickListener(CategoryItemAppInfoModel categoryItemAppInfoModel) {
            this.categoryItemAppInfoModel = categoryItemAppInfoModel;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ctx, MCLibAppChinAppDetailsActivity.class);
            intent.putExtra("app_id", categoryItemAppInfoModel.getId());
            ctx.startActivity(intent);
        }
    }
}
