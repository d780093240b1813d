/*
 * Holds the widgets of one two-column recommendation row: a picture and a name for the left cell,
 * and the same pair for the right cell. Fields stay null until set, and the holder binds no data
 * itself. Its left/right layout mirrors the two CategoryModel slots of
 * MCLibAppChinaRecommendListModel.
 */
package com.brasanix.lib.android.ui.activity.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class MCLibAppChinaRecommendListViewAdapterHolder {

    private ImageView leftCategoryModelPic;

    private ImageView rightCategoryModelPic;

    private TextView  leftCategoryModelName;

    private TextView  rightCategoryModelName;

    public ImageView getLeftCategoryModelPic() {
	return leftCategoryModelPic;
    }

    public void setLeftCategoryModelPic(ImageView leftCategoryModelPic) {
	this.leftCategoryModelPic = leftCategoryModelPic;
    }

    public ImageView getRightCategoryModelPic() {
	return rightCategoryModelPic;
    }

    public void setRightCategoryModelPic(ImageView rightCategoryModelPic) {
	this.rightCategoryModelPic = rightCategoryModelPic;
    }

    public TextView getLeftCategoryModelName() {
	return leftCategoryModelName;
    }

    public void setLeftCategoryModelName(TextView leftCategoryModelName) {
	this.leftCategoryModelName = leftCategoryModelName;
    }

    public TextView getRightCategoryModelName() {
	return rightCategoryModelName;
    }

    public void setRightCategoryModelName(TextView rightCategoryModelName) {
	this.rightCategoryModelName = rightCategoryModelName;
    }

}
