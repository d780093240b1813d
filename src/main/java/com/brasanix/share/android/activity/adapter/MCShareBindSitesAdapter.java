/*
 * Shows one row per sync site with its name, an image and a button whose label names the action
 * available (bind or unbind). A tap on the button either asks for confirmation and unbinds on a
 * background thread, then posts the result through the shared Handler, or opens
 * MCShareBindSiteDialog, which runs the web bind flow and updates the row itself. Both paths keep
 * the row model's bind flag, the button label and the static
 * MCShareAppActivity.userSyncSiteModelList in step. setSiteModelList must be called before the
 * list view asks for counts or rows, because getCount, getItem and getView all read that list
 * directly.
 */
package com.brasanix.share.android.activity.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.android.model.MCShareSyncSiteModel;
import com.brasanix.android.service.MCShareSyncSiteService;
import com.brasanix.android.service.impl.MCShareSyncSiteServiceImpl;
import com.brasanix.share.android.R;
import com.brasanix.share.android.activity.MCShareAppActivity;
import com.brasanix.share.android.activity.utils.MCShareImageUtil;
import com.brasanix.share.android.dialog.MCShareBindSiteDialog;

import java.util.List;

public class MCShareBindSitesAdapter extends ArrayAdapter<MCShareSyncSiteModel>{

    private LayoutInflater inflater;
    /**
     * Backing list set only through setSiteModelList; it is null until then.
     */
    private List<MCShareSyncSiteModel> siteModelList;
    /**
     * Row layout inflated for every row; it is the same id given to the ArrayAdapter constructor.
     */
    private int resource;
    private int userId;
    private String appKey; 
    /**
     * Used to post unbind results back to the thread that owns the views, and also passed on to
     * image loading and to the bind dialog.
     */
    private Handler mHandler;
    
    public MCShareBindSitesAdapter(Context context, int textViewResourceId, int userId,
            String appKey, Handler mHandler) {
        // No list is given to ArrayAdapter here, so its own storage stays empty; getCount and
        // getItem are overridden to read siteModelList instead.
        super(context, textViewResourceId);
        inflater = LayoutInflater.from(context);
        resource = textViewResourceId;
        this.userId = userId;
        this.appKey = appKey;
        this.mHandler = mHandler;
    }

    @Override
    public int getCount() {
        // Count and items come only from siteModelList, so add or remove calls on the adapter
        // itself would not change what is shown.
        return siteModelList.size();
    }

    @Override
    public MCShareSyncSiteModel getItem(int position) {
        return siteModelList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        final MCShareSyncSiteModel model = siteModelList.get(position);
        
        // convertView is ignored and a fresh row is inflated on every call, so each row gets its
        // own button and listener bound to the current model.
        View view = inflater.inflate(resource, null);
        
        TextView siteNameText = (TextView) view.findViewById(R.id.mcLibFriendsStatus);
        ImageView siteImage = (ImageView) view.findViewById(R.id.mcLibHallStatus);
        final Button siteBindUnbindBtn = (Button) view.findViewById(R.id.mcLibMyStatus);
        
        siteNameText.setText(model.getSiteName());
        
        // A bound site shows the unbind label and an unbound one shows the bind label.
        if(model.isBind()) {
            siteBindUnbindBtn.setText(R.string.common_unbind_site);
        } else {
            siteBindUnbindBtn.setText(R.string.common_bind_site);
        }
        MCShareImageUtil.updateImage(siteImage, model.getSiteImage(), getContext(),
                R.drawable.mc_share_to_new_button_2, mHandler);
        siteBindUnbindBtn.setOnClickListener(new View.OnClickListener() {  
            
            @Override
            public void onClick(View v) {
                
                // The bind flag is read at click time, not when the row was drawn, so a change
                // made later by the bind dialog or an earlier unbind picks the right branch.
                if(model.isBind()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.common_prompt)
                    .setMessage(R.string.cnfirm_unbind_site);
                    
                    builder.setPositiveButton(R.string.common_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The unbind call runs off the calling thread; each
                                    // confirmation starts a new Thread, so several confirmations
                                    // can start several unbind calls.
                                    new Thread() {
                                        public void run() {
                                            MCShareSyncSiteService siteService = new MCShareSyncSiteServiceImpl(
                                                    getContext());
                                            // unbindSite receives the user id, the row's site id,
                                            // the app key and a string read from resources, and
                                            // reports success as a boolean.
                                            final boolean isSucc = siteService.unbindSite(
                                                    userId,
                                                    model.getSiteId(), appKey, getContext()
                                                            .getResources().getString(
                                                                    R.dimen.updatebar_height));
                                            // The result is handled inside a Runnable posted to
                                            // mHandler, so the toast and the button change run on
                                            // the handler's thread rather than the worker.
                                            mHandler.post(new Runnable() {
                                                
                                                @Override
                                                public void run() {
                                                    
                                                    if(isSucc) {
                                                        
                                                        Toast.makeText(getContext(), R.string.unbind_succ, Toast.LENGTH_LONG)
                                                        .show();
                                                        // On success the model flag, the button label and
                                                        // the static list are all updated; on failure only
                                                        // the toast is shown and nothing else changes.
                                                        model.setBind(false);
                                                        siteBindUnbindBtn.setText(R.string.common_bind_site);
                                                        updateStaticSyncSiteStatus(false, model);
                                                        
                                                    } else {
                                                        Toast.makeText(getContext(), R.string.unbind_fail, Toast.LENGTH_LONG)
                                                        .show();
                                                    }
                                                }
                                            });
                                        }
                                        
                                    }.start();
                                    
                                }
                            });
                    // Cancel has an empty listener, so the dialog just closes and the site stays
                    // bound.
                    builder.setNegativeButton(R.string.common_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    builder.show();
                    
                } else {
                    // The model, the button and this adapter are handed over so the dialog can set
                    // the flag, change the label and refresh the list once the web flow reports
                    // success.
                    MCShareBindSiteDialog bindDialog = new MCShareBindSiteDialog(getContext(), 
                            model.getBindUrl(), model.getSiteId(), userId, appKey, 
                            model, siteBindUnbindBtn, MCShareBindSitesAdapter.this, mHandler);
                    bindDialog.show();
                }
            }
        });
        return view;
    }
    
    /**
     * Mirrors a bind change in the shared static list; if that list is null it returns without
     * creating it.
     */
    private void updateStaticSyncSiteStatus(boolean isBind, MCShareSyncSiteModel model) {
        if(MCShareAppActivity.userSyncSiteModelList == null) {
            return;
        }
        if(!isBind) {
            // The size is read once, so the loop must stop at the first removal; the break does
            // that, since removal shifts later indices and shortens the list.
            int size = MCShareAppActivity.userSyncSiteModelList.size();
            for(int i = 0; i < size; ++i) {
                MCShareSyncSiteModel siteModel = MCShareAppActivity.userSyncSiteModelList.get(i);
                // Entries are matched by site id, not by object identity, so a different model
                // instance for the same site is still removed.
                if(siteModel.getSiteId() == model.getSiteId()) {
                    MCShareAppActivity.userSyncSiteModelList.remove(i);
                    break;
                }
            }
        } else {
            // This branch appends without checking for an existing entry; the only call here
            // passes false.
            MCShareAppActivity.userSyncSiteModelList.add(model);
        }
    }
    
    /**
     * Replacing the list does not notify observers; the caller must call notifyDataSetChanged for
     * the view to refresh.
     */
    public void setSiteModelList(List<MCShareSyncSiteModel> siteModelList) {
        this.siteModelList = siteModelList;
    }
}
