/*
 * Grid adapter over the share site models, holding the user id for the bind screen and a Handler
 * passed to MCShareImageUtil for icon loading. Each tap changes the model object in place and
 * redraws the grid, so whoever holds the same list sees the new state.
 */
package com.brasanix.share.android.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanix.android.model.MCShareSyncSiteModel;
import com.brasanix.share.android.R;
import com.brasanix.share.android.activity.MCShareBindSitesActivity;
import com.brasanix.share.android.activity.utils.MCShareImageUtil;

import java.util.List;

/**
 * Cells of the share screen's site grid: icon, name and a mark on the sites chosen for sharing.
 * A tap on a bound site chooses or un-chooses it (state 1 and 2); a tap on a site not bound (3)
 * opens the bind sites screen for the user.
 */
public class MCShareSitesAdapter extends BaseAdapter {

    private Context context;
    private List<MCShareSyncSiteModel> models;
    /**
     * Sent as the "uid" extra to the bind sites screen.
     */
    private int uid;
    /**
     * Passed on to MCShareImageUtil.updateImage with each icon.
     */
    private Handler mHandler;

    public MCShareSitesAdapter(Context context, List<MCShareSyncSiteModel> models, int uid, Handler mHandler) {
        this.context = context;
        this.models = models;
        this.uid = uid;
        this.mHandler = mHandler;
    }

    public void setModels(List<MCShareSyncSiteModel> models) {
        this.models = models;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MCShareSyncSiteModel model = models.get(position);
        // Inflated fresh on every call with convertView ignored, so the mark, alpha and listener
        // never carry over from another site.
        View view = LayoutInflater.from(context).inflate(R.layout.mc_share_site_item, null);
        ImageView icon = (ImageView) view.findViewById(R.id.mcShareSiteIcon);
        ((TextView) view.findViewById(R.id.mcShareSiteName)).setText(model.getSiteName());
        // INVISIBLE rather than GONE keeps the mark's space, so cells keep the same size whatever
        // their state.
        view.findViewById(R.id.mcShareSiteChosen).setVisibility(model.getState() == 1 ? View.VISIBLE : View.INVISIBLE);
        // Sites not yet bound are drawn faded at 40 percent opacity.
        icon.setAlpha(model.getState() == 3 ? 0.4f : 1f);
        MCShareImageUtil.updateImage(icon, model.getSiteImage(), context, R.drawable.mc_share_to_new_button_2, mHandler);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (model.getState() == 3) {
                    // The state is not changed here; MCShareAppActivity.onResume updates it after
                    // the bind screen closes.
                    context.startActivity(new Intent(context, MCShareBindSitesActivity.class).putExtra("uid", uid));
                } else {
                    // Toggles between chosen and bound but unchosen: 1 becomes 2 and 2 becomes 1,
                    // and the redraw moves the mark.
                    model.setState(model.getState() == 1 ? 2 : 1);
                    notifyDataSetChanged();
                }
            }
        });
        return view;
    }
}
