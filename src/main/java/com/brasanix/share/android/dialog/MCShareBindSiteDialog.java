/*
 * Hosts a WebView that runs the web bind flow for one site. onCreate finds the progress views,
 * builds the start URL from the bind URL and ids, and loads it; the WebView client then watches
 * page starts for success.jsp or fail.jsp. On success it adds the site to the static list if
 * missing, sets the model flag, changes the row button label and refreshes the adapter before
 * closing. Any other page start shows the progress box and every page finish hides it, both
 * through Runnables posted to mHandler, so the progress methods rely on the views found in
 * onCreate.
 */
package com.brasanix.share.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.android.model.MCShareSyncSiteModel;
import com.brasanix.share.android.R;
import com.brasanix.share.android.activity.MCShareAppActivity;
import com.brasanix.share.android.activity.MCShareBindSitesActivity;
import com.brasanix.share.android.activity.adapter.MCShareBindSitesAdapter;

import java.util.ArrayList;

public class MCShareBindSiteDialog extends Dialog {
    
    private String bindUrl;
    /**
     * Holds the site id from the adapter, sent as the mark query parameter.
     */
    private int markId;
    private int userId;
    private String appKey;
    private MCShareSyncSiteModel siteModel;
    private Button bindBtn;
    private MCShareBindSitesAdapter adapter;
    
    private WebView mWebView;
    private Handler mHandler;
    private RelativeLayout loadingBox;
    protected ProgressBar progressBar;
    public TextView plsWaitText;
    
    public MCShareBindSiteDialog(Context context,
            String bindUrl, int markId, int userId, String appKey,
            MCShareSyncSiteModel siteModel, Button bindBtn, MCShareBindSitesAdapter adapter, 
            Handler mHandler) {
        super(context, R.string.mc_share_domain_url);
        
        this.markId = markId;
        this.userId = userId;
        this.bindUrl = bindUrl;
        this.appKey = appKey;
        this.siteModel = siteModel;
        this.bindBtn = bindBtn;
        this.mHandler = mHandler;
        this.adapter = adapter;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.mc_lib_widget_main_menu_setting);
        // Must run before initWebViewPage, because page callbacks started by the load call
        // showProgressBar and hideProgressBar, which use these fields.
        initProgressBox();
        
        // Values are appended as they are; for markId 3 and userId 7 the URL is the bind URL
        // followed by ?mark=3&userId=7&appKey=, the app key, &packageName= and the package name.
        final String webUrl = bindUrl + "?mark=" + markId + "&userId=" + userId + "&appKey=" + appKey
                + "&packageName=" + getContext().getPackageName();
        
        
        initWebViewPage(webUrl);
    }
    
    public void hideProgressBar() {
        // Posted through mHandler so calls from WebView callbacks change the views on the
        // handler's thread.
        mHandler.post(new Runnable() {
            public void run() {
                loadingBox.setVisibility(View.GONE);
            }
        });
    }

    public void showProgressBar() {
        mHandler.post(new Runnable() {
            public void run() {
                plsWaitText.setText(R.string.common_pls_wait);
                progressBar.setVisibility(View.VISIBLE);
                loadingBox.setVisibility(View.VISIBLE);
            }
        });
    }
    
    protected void initProgressBox() {
        loadingBox = (RelativeLayout) findViewById(R.id.mcLibSysMsgBox);
        plsWaitText = (TextView) findViewById(R.id.mcLibSysMsgClsBtn);
        progressBar = (ProgressBar) findViewById(R.id.mcLibSysMsgTitleText);
    }
    
    protected void initWebViewPage(final String webUrl) {
        mWebView = (WebView) findViewById(R.id.mcLibSysMsgMaskLayer);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            // Every link and redirect loads inside this WebView, so the final success.jsp or
            // fail.jsp page passes through onPageStarted here.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // The bind page redirects to success.jsp or fail.jsp when done
                if (url != null && url.indexOf("success.jsp") > -1) {
                    // Checks first so a site already in the static list is not added twice; the
                    // list is created on the first bind if it is still null.
                    if (!MCShareBindSitesActivity.isSiteBind(siteModel)) {
                        
                        if (MCShareAppActivity.userSyncSiteModelList == null) {
                            MCShareAppActivity.userSyncSiteModelList = new ArrayList<MCShareSyncSiteModel>();
                        }
                        MCShareAppActivity.userSyncSiteModelList.add(siteModel);
                    }
                    
                    Toast.makeText(getContext(), R.string.bind_site_succ, Toast.LENGTH_LONG).show();
                    bindBtn.setText(R.string.common_unbind_site);
                    siteModel.setBind(true);
                    // Both notifications make the list redraw its rows so every label follows the
                    // model flags.
                    adapter.notifyDataSetInvalidated();
                    adapter.notifyDataSetChanged();
                    
                    dismiss();
                } else if(url != null && url.indexOf("fail.jsp") > -1) {
                    
                    Toast.makeText(getContext(), R.string.bind_site_fail, Toast.LENGTH_LONG).show();
                    dismiss();
                } else {
                    // Pages that are neither result page keep the dialog open and show the
                    // progress box until onPageFinished hides it.
                    showProgressBar();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgressBar();
            }
        });

        mWebView.loadUrl(webUrl);

        Button backButton = (Button) findViewById(R.id.mcLibAppChinaRecommend);
        Button refreshButton = (Button) findViewById(R.id.mcLibAppChinaCategory);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Refresh reloads the start URL and so restarts the flow, not the current page.
                mWebView.loadUrl(webUrl);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key first steps back through the WebView history; only when there is none does
        // it fall through to the dialog's default handling.
        if (mWebView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            mWebView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
