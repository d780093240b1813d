/*
 * Plain mutable holder for the six widgets of one app-list row: icon, name, size, download button,
 * rating bar and a separate button-text label. It has no logic of its own; each field stays null
 * until its setter is called, and each getter returns the same widget reference that was stored.
 */
package com.brasanix.lib.android.ui.activity.adapter.holder;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

public class MCLibAppChinaAppListViewAdapterHolder {

    private ImageView  appIcon;

    private TextView   appName;

    private TextView   appSize;

    private Button     download;

    private RatingBar  ratingBar;

    /**
     * A TextView distinct from the download Button; nothing in this holder ties the two together.
     */
    private TextView   btnText;

    public TextView getBtnText() {
	return btnText;
    }

    public void setBtnText(TextView btnText) {
	this.btnText = btnText;
    }

    public RatingBar getRatingBar() {
	return ratingBar;
    }

    public void setRatingBar(RatingBar ratingBar) {
	this.ratingBar = ratingBar;
    }

    public ImageView getAppIcon() {
	return appIcon;
    }

    public void setAppIcon(ImageView appIcon) {
	this.appIcon = appIcon;
    }

    public TextView getAppName() {
	return appName;
    }

    public void setAppName(TextView appName) {
	this.appName = appName;
    }

    public TextView getAppSize() {
	return appSize;
    }

    public void setAppSize(TextView appSize) {
	this.appSize = appSize;
    }

    public Button getDownload() {
	return download;
    }

    public void setDownload(Button download) {
	this.download = download;
    }

}
