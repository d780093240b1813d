/*
 * Shows category entries two per row, each side with a name and a fixed picture chosen by category
 * id, and opens the subject app list for the side that is tapped. getView inflates a new row on
 * every call, fills a holder with its four views, and fills only the sides whose model is
 * non-null. Click listeners go on both side layouts. A side with no model ignores taps.
 */
package com.brasanix.lib.android.ui.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.appchina.android.model.CategoryModel;
import com.brasanix.lib.android.R;
import com.brasanix.lib.android.constants.MCLibAppChinaConstants;
import com.brasanix.lib.android.ui.activity.MCLibAppChinaSubjectAppListActivity;
import com.brasanix.lib.android.ui.activity.adapter.holder.MCLibAppChinaRecommendListViewAdapterHolder;
import com.brasanix.lib.android.ui.activity.model.MCLibAppChinaRecommendListModel;

import java.util.List;

public class MCLibAppChinaCategoryListViewAdapter extends MCLibBaseArrayAdapter {
    
    private Activity ctx;
    /**
     * Each element is one row holding an optional left and an optional right category.
     */
    private List<MCLibAppChinaRecommendListModel> categoryList;
    private LayoutInflater inflater;
    private int rowResourceId;
    
    public MCLibAppChinaCategoryListViewAdapter(Activity ctx,
            List<MCLibAppChinaRecommendListModel> categoryList, int rowResourceId) {
        super(ctx, rowResourceId, categoryList);
        this.ctx = ctx;
        // getCount and getView read this field, so setCategoryList changes what they use while the
        // base adapter keeps the list it was built with.
        this.categoryList = categoryList;
        this.inflater = LayoutInflater.from(ctx);
        this.rowResourceId = rowResourceId;
    }

    @Override
    public int getCount() {
        return categoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return categoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<MCLibAppChinaRecommendListModel> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<MCLibAppChinaRecommendListModel> categoryList) {
        this.categoryList = categoryList;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        MCLibAppChinaRecommendListModel mCLibAppChinaRecommendListModel = categoryList.get(position);
        // The offered view is never reused: each call inflates a fresh row and a new holder, and
        // no holder is stored as a tag.
        view = inflater.inflate(rowResourceId, null);
        MCLibAppChinaRecommendListViewAdapterHolder holder = new MCLibAppChinaRecommendListViewAdapterHolder();
        initMCLibAppChinaRecommendListViewAdapter(view, holder);
        
        // A side whose model is null is left as the layout defines it, because only present sides
        // get their picture made visible and their name set.
        if (mCLibAppChinaRecommendListModel.getLeftCategoryModel() != null) {
            holder.getLeftCategoryModelPic().setVisibility(View.VISIBLE);
            holder.getLeftCategoryModelName().setText(mCLibAppChinaRecommendListModel.getLeftCategoryModel().getName());
            initCategoryPic(mCLibAppChinaRecommendListModel.getLeftCategoryModel().getId(), holder.getLeftCategoryModelPic());
        }
        
        if (mCLibAppChinaRecommendListModel.getRightCategoryModel() != null) {
            holder.getRightCategoryModelPic().setVisibility(View.VISIBLE);
            holder.getRightCategoryModelName().setText(mCLibAppChinaRecommendListModel.getRightCategoryModel().getName());
            initCategoryPic(mCLibAppChinaRecommendListModel.getRightCategoryModel().getId(), holder.getRightCategoryModelPic());
        }
        
        LinearLayout leftCategoryModelLayout = (LinearLayout) view.findViewById(R.id.leftCategoryModelLayout);
        LinearLayout rightCategoryModelLayout = (LinearLayout) view.findViewById(R.id.rightCategoryModelLayout);
        
        // Listeners go on both layouts even for a missing side; the null check in onClick keeps
        // that side inert.
        leftCategoryModelLayout.setOnClickListener(new LayoutClickListener(mCLibAppChinaRecommendListModel.getLeftCategoryModel(), leftCategoryModelLayout));
        rightCategoryModelLayout.setOnClickListener(new LayoutClickListener(mCLibAppChinaRecommendListModel.getRightCategoryModel(), rightCategoryModelLayout));
        
    	return view;
    }
    
    private void initMCLibAppChinaRecommendListViewAdapter(View view, MCLibAppChinaRecommendListViewAdapterHolder holder) {
    	holder.setLeftCategoryModelName((TextView) view.findViewById(R.id.leftCategoryModelName));
    	holder.setRightCategoryModelName((TextView) view.findViewById(R.id.rightCategoryModelName));
    	holder.setLeftCategoryModelPic((ImageView) view.findViewById(R.id.leftCategoryModelPic));
    	holder.setRightCategoryModelPic((ImageView) view.findViewById(R.id.rightCategoryModelPic));
    }
    
    class LayoutClickListener implements View.OnClickListener {
    	LinearLayout layout;
    	CategoryModel categoryModel;
    	
    	public LayoutClickListener(CategoryModel categoryModel, LinearLayout layout) {
    		this.layout = layout;
    		this.categoryModel = categoryModel;
    	}
    	
    	@Override
    	public void onClick(View v) {
    		// 空白的一侧没有分类
    		if (categoryModel == null) {
    			return;
    		}
    		// The subject list screen receives the category's name under "typeName" and its id
    		// under "id".
    		Intent intent = new Intent(ctx, MCLibAppChinaSubjectAppListActivity.class);
    		intent.putExtra("typeName", categoryModel.getName());
    		intent.putExtra("id", categoryModel.getId());
    		ctx.startActivity(intent);
    	}
    }
    
    /**
     * Each known category constant gets its own drawable; any other id leaves the image view as
     * the layout set it.
     */
    private void initCategoryPic(int id, ImageView image) {
    	switch (id) {
		case MCLibAppChinaConstants.MUST:
			image.setImageResource(R.drawable.mc_lib_app_china_801);
			break;
		case MCLibAppChinaConstants.GOOGLE:
			image.setImageResource(R.drawable.mc_lib_app_china_802);
			break;
		case MCLibAppChinaConstants.DESKTOP:
			image.setImageResource(R.drawable.mc_lib_app_china_803);
			break;
		case MCLibAppChinaConstants.LISTENER:
			image.setImageResource(R.drawable.mc_lib_app_china_804);
			break;
		case MCLibAppChinaConstants.MM_LOVE:
			image.setImageResource(R.drawable.mc_lib_app_china_805);
			break;
		case MCLibAppChinaConstants.BADY_PLAY:
			image.setImageResource(R.drawable.mc_lib_app_china_806);
			break;
		case MCLibAppChinaConstants.WORLD:
			image.setImageResource(R.drawable.mc_lib_app_china_807);
			break;
		case MCLibAppChinaConstants.IMITATE:
			image.setImageResource(R.drawable.mc_lib_app_china_808);
			break;
		case MCLibAppChinaConstants.TENCENT:
			image.setImageResource(R.drawable.mc_lib_app_china_809);
			break;
		case MCLibAppChinaConstants.BAIDU:
			image.setImageResource(R.drawable.mc_lib_app_china_810);
			break;
		case MCLibAppChinaConstants.XINLANG:
			image.setImageResource(R.drawable.mc_lib_app_china_811);
			break;
		}
    }
}
