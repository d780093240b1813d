/*
 * Gallery adapter pairing a url list with a bitmap array by index: the url list sets the count,
 * the array supplies images, and a slot stays null until its image arrives.
 */
package com.brasanix.lib.android.ui.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.brasanix.lib.android.R;

import java.util.List;

/**
 * One ImageView per snapshot url: its bitmap, or a placeholder while that is still null.
 */
public class MCLibAppChinaSnapshotImageAdapter extends BaseAdapter {

    private Context context;
    private List<String> urls;
    /**
     * Must hold at least urls.size() entries, since getItem and getView index it by the positions
     * getCount allows.
     */
    private Bitmap[] mImageIds;

    public MCLibAppChinaSnapshotImageAdapter(Context context, List<String> urls, Bitmap[] images) {
        this.context = context;
        this.urls = urls;
        this.mImageIds = images;
    }

    /**
     * Swaps the array only; the gallery redraws once notifyDataSetChanged is called.
     */
    public void setmImageIds(Bitmap[] mImageIds) {
        this.mImageIds = mImageIds;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return mImageIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new ImageView on every call, ignoring the recycled view, so a cell always shows the
        // array's current slot.
        ImageView imageView = new ImageView(context);
        if (mImageIds[position] != null) {
            imageView.setImageBitmap(mImageIds[position]);
        } else {
            imageView.setImageResource(R.drawable.mc_lib_app_img);
        }
        imageView.setAdjustViewBounds(true);
        imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }
}
