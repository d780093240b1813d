/*
 * Provides a screen for writing and sharing a status message. It inflates its layout, keeps a live
 * character counter against a fixed limit, and lets the user insert mention and topic
 * placeholders. The text can go out through SMS/MMS or email intents, or be posted to selected
 * sync sites through the sync-site service. After construction the host must call initData, which
 * fills the text and image preview and then chains ObtainBindSiteTask and ObtainAllSiteTask in the
 * background. Those tasks load bound and unbound sites into userSyncSiteModelList and sites, which
 * back the grid adapter; publishing then targets the state 1 entries of the bound list.
 */
package com.brasanix.share.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.android.model.MCShareSyncSiteModel;
import com.brasanix.android.model.MCShareUserSitesModel;
import com.brasanix.android.service.MCShareSyncSiteService;
import com.brasanix.android.service.impl.MCShareSyncSiteServiceImpl;
import com.brasanix.android.service.impl.helper.MCShareSyncSiteServiceHelper;
import com.brasanix.share.android.activity.adapter.MCShareSitesAdapter;
import com.brasanix.share.android.activity.utils.MCShareImageHelper;
import com.brasanix.share.android.activity.utils.MCShareResourceUtil;
import com.brasanix.lib.android.utils.i18n.MCLibStringBundleUtil;
import com.brasanix.share.android.activity.utils.MCShareTouchUtil;
import com.brasanix.share.android.widget.MCShareProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Both constructors inflate and wire every widget before the two lists are created, so no listener
 * may touch the lists until construction ends. The view's context is cast to Activity in several
 * places, so it must be hosted by an Activity.
 */
public class MCShareStatusView extends LinearLayout {

    /**
     * Length of the editor text at the last counter update; it feeds the "length/limit" counter
     * text.
     */
    private int shareContentLength = 0;
    /**
     * Character limit for a web share; longer text turns the counter red and blocks shareInfo in
     * shareToWeb.
     */
    private int upperLimit = 140;
    /**
     * Created on the constructing thread, normally the UI thread, so posted runnables and the
     * adapter's callbacks run there.
     */
    private Handler mHandler = new Handler();

    private EditText contentEditText;
    public TextView upperLimitText;

    private Button shareToSomeOne, shareToTopic;
    private Button backBtn, shareBtn;

    private int uid = -1;
    private String appKey, lan, cty, shareUrl, smsUrl, shareAppContent, sharePic, shareImageFilePath;

    private ImageView mcShareExpandImage, mcShareHideImage, mcShareImageView, mcShareImageViewBox;

    /**
     * The two values of shareBoxSate: HIDE shows the first button row and the title, SHOW shows
     * the second button row instead.
     */
    private final int SHARE_BOX_HIDE = 0;
    private final int SHARE_BOX_SHOW = 1;

    private int shareBoxSate = SHARE_BOX_HIDE;

    private LinearLayout mcShareBtnLayout1, mcShareBtnLayout2;

    private RelativeLayout mcShareLoadingBox;
    private Button mcShareSmsBtn, mcShareMailBtn, mcShareWebBtn;
    private Bitmap resizedBitmap;
    public TextView mcSharePubTitle;

    /**
     * Sites the user has bound, filled by ObtainBindSiteTask and edited by updatBindSites; entries
     * with state 1 are the publish targets.
     */
    private List<MCShareSyncSiteModel> userSyncSiteModelList;
    /**
     * Backing list for the grid: bound sites first, then unbound ones in state 3, rebuilt in
     * ObtainAllSiteTask.onPostExecute.
     */
    private List<MCShareSyncSiteModel> sites;
    /**
     * Stays null until ObtainBindSiteTask.onPostExecute builds it, so updatAllSites and
     * ObtainAllSiteTask must run after that point.
     */
    private MCShareSitesAdapter adapter;
    private GridView siteGridView;
    protected MCShareProgressBar progressBar;

    private LayoutInflater inflater;
    private View mView;
    /**
     * Set by getSiteModels: true when the unbound list came from the local cache, false when it
     * was fetched through getAllSites.
     */
    private boolean isNetUpdate = true;

    public MCShareStatusView(Context context) {
        super(context);
        initWidgets();
        userSyncSiteModelList = new ArrayList<MCShareSyncSiteModel>();
        sites = new ArrayList<MCShareSyncSiteModel>();
    }

    public MCShareStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWidgets();
        userSyncSiteModelList = new ArrayList<MCShareSyncSiteModel>();
        sites = new ArrayList<MCShareSyncSiteModel>();
    }

    /**
     * Every layout and id lookup goes through MCShareResourceUtil.getR by resource name rather
     * than generated constants, so the layout must define each named id or the later listener
     * calls fail on null.
     */
    private void initWidgets() {

        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(MCShareResourceUtil.getR(getContext(), "layout", "mc_share_status"), null);
        // The inflated layout is added as this view's only child; all findViewById calls below
        // search inside it.
        addView(mView);

        mcShareLoadingBox = (RelativeLayout) mView.findViewById(MCShareResourceUtil.getR(getContext(), "id", "mcShareLoadingBox"));
        progressBar = (MCShareProgressBar) mView.findViewById(MCShareResourceUtil.getR(getContext(), "id", "mcShareProgressBar"));
        mcSharePubTitle = (TextView) mView.findViewById(MCShareResourceUtil.getR(getContext(), "id", "mcSharePubTitle"));
        backBtn = (Button) mView.findViewById(MCShareResourceUtil.getR(getContext(), "id", "mcShareBackBtn"));
        shareBtn = (Button) mView.findViewById(MCShareResourceUtil.getR(getContext(), "id", "mcSharePublishBtn"));

        mcShareBtnLayout1 = (LinearLayout) mView.findViewById(MCShareResourceUtil.getR(getContext(), "id", "mcShareBtnLayout1"));
        mcShareBtnLayout2 = (LinearLayout) mView.findViewById(MCShareResourceUtil.getR(getContext(), "id", "mcShareBtnLayout2"));
        mcShareExpandImage = (ImageView) mView.findViewById(MCShareResourceUtil.getR(getContext(), "id", "mcShareExpandImage"));
        mcShareHideImage = (ImageView) mView.findViewById(MCShareResourceUtil.getR(getContext(), "id", "mcShareHideImage"));
        mcShareSmsBtn = (Button) mView.findViewById(MCShareResourceUtil.getR(getContext(), "id", "mcShareSmsBtn"));
        mcShareMailBtn = (Button) mView.findViewById(MCShareResourceUtil.getR(getContext(), "id", "mcShareMailBtn"));
        mcShareWebBtn = (Button) mView.findViewById(MCShareResourceUtil.getR(getContext(), "id", "mcShareWebBtn"));

        shareToSomeOne = (Button) mView.findViewById(MCShareResourceUtil.getR(getContext(), "id", "mcShareToBtn"));

        shareToTopic = (Button) mView.findViewById(MCShareResourceUtil.getR(getContext(), "id", "mcShareToTopicBtn"));

        contentEditText = (EditText) mView.findViewById(MCShareResourceUtil.getR(getContext(), "id", "mcShareContentEditText"));
        upperLimitText = (TextView) mView.findViewById(MCShareResourceUtil.getR(getContext(), "id", "mcShareWordsUpperLimit"));

        mcShareImageView = (ImageView) mView.findViewById(MCShareResourceUtil.getR(getContext(), "id", "mcShareImageView"));
        mcShareImageViewBox = (ImageView) mView.findViewById(MCShareResourceUtil.getR(getContext(), "id", "mcShareImageViewBox"));

        siteGridView = (GridView) mView.findViewById(MCShareResourceUtil.getR(getContext(), "id", "mcShareSitesGridView"));
        backBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the soft keyboard using the editor's window token before finishing, so it
                // is dismissed together with the screen.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
                ((Activity) getContext()).finish();
            }
        });

        mcShareExpandImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showShareBox();
            }
        });

        mcShareHideImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideShareBox();
            }
        });

        // Enlarges the touch area of the two small expand and collapse images through the helper
        // so they are easier to tap.
        MCShareTouchUtil.createTouchDelegate(mcShareExpandImage, 10, 10, 10, 0);
        MCShareTouchUtil.createTouchDelegate(mcShareHideImage, 10, 10, 10, 0);

        // share Btn to click listener
        mcShareSmsBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                shareToSms();
            }
        });

        mcShareMailBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                shareToMail();
            }
        });

        mcShareWebBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                shareToWeb();
            }
        });

        // Replaces the current selection with " @" plus a localized placeholder and selects only
        // the placeholder, so the next keystrokes overwrite it with a name.
        shareToSomeOne.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showSoftKeyboard(contentEditText);
                // Any selected text is deleted first; after the delete, selection start and end
                // coincide at the cursor.
                contentEditText.getText().delete(contentEditText.getSelectionStart(), contentEditText.getSelectionEnd());
                String startStr = " @";
                String midStr = getContext().getResources().getString(
                        MCShareResourceUtil.getR(getContext(), "string", "mc_share_input_some_one"));
                String endStr = "";
                String atStr = startStr + midStr + endStr;
                int selectionStart = contentEditText.getSelectionEnd();
                int start = selectionStart + startStr.length();
                // For a cursor at 5 and a placeholder of length 8, the insertion is 10 chars long,
                // start is 5+2=7 and end is 5+10-0=15, selecting exactly the placeholder.
                int end = (selectionStart + atStr.length() - endStr.length());
                contentEditText.getText().insert(selectionStart, atStr);
                contentEditText.setSelection(start, end);
            }
        });

        // Inserts " #placeholder#" at the cursor and selects the placeholder between the two hash
        // signs, e.g. cursor 5 and placeholder length 5 give start 7 and end 12.
        shareToTopic.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showSoftKeyboard(contentEditText);
                contentEditText.getText().delete(contentEditText.getSelectionStart(), contentEditText.getSelectionEnd());
                String startStr = " #";
                String midStr = getContext().getResources().getString(
                        MCShareResourceUtil.getR(getContext(), "string", "mc_share_input_topic"));
                String endStr = "#";
                String atStr = startStr + midStr + endStr;
                int selectionStart = contentEditText.getSelectionEnd();
                int start = selectionStart + startStr.length();
                int end = (selectionStart + atStr.length() - endStr.length());
                String str = contentEditText.getText().toString();
                // When the cursor is not at the end, the next character is checked so a topic is
                // not inserted right before an existing '#'.
                if (selectionStart < str.length()) {
                    int nextPre = selectionStart + 1;
                    String subStr = str.substring(selectionStart, nextPre);
                    String def = "#";
                    // If the next character is '#', the text goes in after it and both selection
                    // bounds move right by one; if that insert throws, it falls back to the cursor
                    // position with the unshifted bounds.
                    if (!subStr.equals(def)) {
                        contentEditText.getText().insert(selectionStart, atStr);
                    } else {
                        try {
                            contentEditText.getText().insert(selectionStart + 1, atStr);
                            start += 1;
                            end += 1;
                        } catch (Exception e) {
                            contentEditText.getText().insert(selectionStart, atStr);
                        }
                    }
                } else {
                    contentEditText.getText().insert(selectionStart, atStr);
                }

                contentEditText.setSelection(start, end);
            }
        });

        shareBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                shareToWeb();
            }
        });

        // Only afterTextChanged does work; the counter is refreshed on every edit, including
        // programmatic ones such as the placeholder inserts.
        contentEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The update is posted to the handler rather than run inline, so it reads the
                // editor text as it stands when the message runs.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        shareContentLength = contentEditText.getText().length();
                        int wordsLeft = upperLimit - shareContentLength;
                        // Example: 150 characters against a limit of 140 gives wordsLeft -10, so
                        // the counter is drawn red and reads "150/140".
                        if (wordsLeft < 0) {
                            upperLimitText.setTextColor(getResources().getColor(
                                    MCShareResourceUtil.getR(getContext(), "color", "mc_share_red")));
                        } else {
                            upperLimitText.setTextColor(getResources().getColor(
                                    MCShareResourceUtil.getR(getContext(), "color", "mc_share_black")));
                        }

                        upperLimitText.setText(shareContentLength + "/" + upperLimit);
                    }
                });
            }
        });
    }

    /**
     * Must be called once after construction; it stores the share parameters, renders the preview
     * and starts the site loading chain. A uid below zero makes ObtainBindSiteTask look up the
     * last stored user.
     */
    public void initData(int uid, String appKey, String lan, String cty, String shareUrl, String smsUrl,
            String shareAppContent, String sharePic, String shareImageFilePath) {

        this.uid = uid;
        this.appKey = appKey;
        this.lan = lan;
        this.cty = cty;
        this.shareUrl = shareUrl;
        this.smsUrl = smsUrl;
        this.shareAppContent = shareAppContent;
        this.sharePic = sharePic;
        this.shareImageFilePath = shareImageFilePath;

        fillView();

        // false means no forced reload, so cached bound sites are used when present.
        new ObtainBindSiteTask().execute(false);
    }

    /**
     * Shows the image preview only when a path is given and the helper returns a bitmap; with a
     * path whose decode fails, the preview keeps its layout visibility.
     */
    private void fillView() {
        if (shareImageFilePath != null && !"".equals(shareImageFilePath)) {
            Bitmap bitmap = MCShareImageHelper.compressBitmap(shareImageFilePath, 60, (Activity) getContext());
            if (bitmap != null) {
                mcShareImageViewBox.setVisibility(VISIBLE);
                mcShareImageView.setVisibility(VISIBLE);
                // The rotated bitmap is kept in resizedBitmap so the host can read it through
                // getResizedBitmap.
                resizedBitmap = MCShareImageHelper.rotateBitmap(bitmap, -15);
                mcShareImageView.setImageBitmap(resizedBitmap);
            }
        } else {
            mcShareImageViewBox.setVisibility(INVISIBLE);
            mcShareImageView.setVisibility(INVISIBLE);
        }

        // Preset text is loaded with the cursor moved to its end; with no preset text the counter
        // shows 0 over the limit.
        if (shareAppContent != null && !"".equals(shareAppContent)) {
            contentEditText.setText(shareAppContent);
            shareContentLength = shareAppContent.length();
            contentEditText.setSelection(shareContentLength);
        }
        upperLimitText.setText(shareContentLength + "/" + upperLimit);
    }

    /**
     * The loading box and progress bar are shown together, but hideProgressBar hides only the box.
     */
    public void showProgressBar() {
        mcShareLoadingBox.setVisibility(VISIBLE);
        progressBar.show();
    }

    public void hideProgressBar() {
        mcShareLoadingBox.setVisibility(INVISIBLE);
    }

    /**
     * Second stage of loading, started by ObtainBindSiteTask; params are lan and cty and it yields
     * the sites the user has not bound yet.
     */
    private class ObtainAllSiteTask extends AsyncTask<String, Void, List<MCShareSyncSiteModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner is shown only when no bound sites were loaded, since otherwise the grid
            // already has content to show.
            if (userSyncSiteModelList == null || userSyncSiteModelList.size() == 0) {
                showProgressBar();
            }
        }

        @Override
        protected List<MCShareSyncSiteModel> doInBackground(String... params) {
            List<MCShareSyncSiteModel> allSite = getSiteModels(params[0], params[1], true);
            return allSite;

        }

        @Override
        protected void onPostExecute(List<MCShareSyncSiteModel> result) {
            super.onPostExecute(result);
            hideProgressBar();

            // Rebuilds the grid list as bound sites followed by unbound ones; clearing first drops
            // the bound entries ObtainBindSiteTask already added, so none appear twice.
            sites.clear();
            sites.addAll(userSyncSiteModelList);
            sites.addAll(result);

            // The adapter is handed the same list instance and then told both that its data is
            // invalid and that it changed, forcing a full redraw.
            adapter.setModels(sites);
            adapter.notifyDataSetInvalidated();
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Gets all sites from the local cache when isReadLocally is true and the cached JSON is not
     * "[]", otherwise through getAllSites with the domain url, and returns only sites not already
     * bound.
     */
    private List<MCShareSyncSiteModel> getSiteModels(String lan, String cty, boolean isReadLocally) {

        MCShareSyncSiteService shareService = new MCShareSyncSiteServiceImpl(getContext());
        List<MCShareSyncSiteModel> allModels = new ArrayList<MCShareSyncSiteModel>();

        if (isReadLocally) {

            MCShareUserSitesModel userSiteModel = shareService.getAllSitesLocally(uid);
            // A stored model whose site list is "[]" counts as no cache and leads to a network
            // fetch.
            if (userSiteModel != null && !userSiteModel.getSiteListJson().equals("[]")) {
                allModels = MCShareSyncSiteServiceHelper.getSyncSiteModelList(uid, userSiteModel.getSiteListJson());
                isNetUpdate = true;
            } else {
                allModels = shareService.getAllSites(uid, appKey,
                        getResources().getString(MCShareResourceUtil.getR(getContext(), "string", "mc_share_domain_url")), lan, cty);
                isNetUpdate = false;
            }
        } else {

            allModels = shareService.getAllSites(uid, appKey,
                    getResources().getString(MCShareResourceUtil.getR(getContext(), "string", "mc_share_domain_url")), lan, cty);
            isNetUpdate = false;
        }

        List<MCShareSyncSiteModel> allSite = new ArrayList<MCShareSyncSiteModel>();
        for (int i = 0, size = allModels.size(); i < size; i++) {

            MCShareSyncSiteModel model = allModels.get(i);
            // Binding is matched by siteId against userSyncSiteModelList, so each returned model
            // is unbound and marked state 3.
            if (!isSiteBind(model)) {

                model.setState(3);
                allSite.add(model);
            }
        }

        return allSite;
    }

    /**
     * Compares site ids, not object identity; a null bound list means nothing is bound, and the
     * first matching id returns true.
     */
    public boolean isSiteBind(MCShareSyncSiteModel syncSiteModel) {
        if (userSyncSiteModelList != null) {
            for (int i = 0; i < userSyncSiteModelList.size(); i++) {
                MCShareSyncSiteModel model = userSyncSiteModelList.get(i);
                if (model.getSiteId() == syncSiteModel.getSiteId()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * States 1 and 2 add the model if absent and state 3 removes it; any other state leaves the
     * list unchanged. contains and remove depend on the model's equals.
     */
    public void updatBindSites(MCShareSyncSiteModel siteModel) {
        if (userSyncSiteModelList == null) {
            userSyncSiteModelList = new ArrayList<MCShareSyncSiteModel>();
        }

        // states 1 and 2 are bound sites, state 3 is an unbound site
        if (siteModel.getState() == 1
                || siteModel.getState() == 2) {
            if (!userSyncSiteModelList.contains(siteModel)) {
                userSyncSiteModelList.add(siteModel);
            }
        } else if (siteModel.getState() == 3) {
            if (userSyncSiteModelList.contains(siteModel)) {
                userSyncSiteModelList.remove(siteModel);
            }
        }
    }

    /**
     * Swaps in the given model at the first position whose siteId matches; with no match the list
     * is left as is but the adapter is still refreshed. Needs the adapter, so it must run after
     * ObtainBindSiteTask has finished.
     */
    public void updatAllSites(MCShareSyncSiteModel siteModel) {
        if (sites == null) {
            sites = new ArrayList<MCShareSyncSiteModel>();
        }

        for (int i = 0; i < sites.size(); i++) {
            MCShareSyncSiteModel model = sites.get(i);
            if (model.getSiteId() == siteModel.getSiteId()) {
                sites.set(i, siteModel);
                break;
            }
        }
        adapter.setModels(sites);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns a new list of bound sites whose state is 1; sites in state 2 stay bound but are
     * skipped as targets.
     */
    private List<MCShareSyncSiteModel> getSelectSite() {
        List<MCShareSyncSiteModel> selectedSites = new ArrayList<MCShareSyncSiteModel>();
        for (int i = 0; i < userSyncSiteModelList.size(); i++) {
            MCShareSyncSiteModel model = userSyncSiteModelList.get(i);
            // state 1 marks a site selected for sharing
            if (model.getState() == 1) {
                selectedSites.add(model);
            }
        }

        return selectedSites;
    }

    /**
     * Handles both the publish button and the web share button. Empty text turns the hint red,
     * text over the limit replaces the counter with a tip, and anything else goes to shareInfo.
     */
    private void shareToWeb() {
        String content = contentEditText.getText().toString();
        if (content == null || content.equals("")) {
            contentEditText.setHint(MCShareResourceUtil.getR(getContext(), "string", "mc_share_say_something"));
            contentEditText.setHintTextColor(getResources().getColor(
                    MCShareResourceUtil.getR(getContext(), "color", "mc_share_red")));
        } else {
            int wordsLeft = upperLimit - contentEditText.getText().length();
            if (wordsLeft < 0) {
                // The limit is passed as the single format argument of the tip string; the counter
                // text comes back on the next edit.
                String[] args = { "" + upperLimit };
                upperLimitText.setText(MCLibStringBundleUtil.resolveString(MCShareResourceUtil.getR(getContext(), "string",
                        "mc_share_publish_words_tip"), args, getContext()));
            } else {
                shareInfo(content);
            }
        }
    }

    /**
     * Appends the address line and the source line to the text only when shareUrl or smsUrl is
     * non-blank, e.g. "hi" becomes "hi <addr label> <shareUrl> <from label> <smsUrl>".
     */
    private void shareToSms() {
        String content = null;

        if (contentEditText.getText().toString() == null) {
            content = "";
        } else {
            content = contentEditText.getText().toString();
        }

        if (shareUrl != null && !"".equals(shareUrl.trim())) {
            content += " " + getResources().getString(MCShareResourceUtil.getR(getContext(), "string", "mc_share_content_addr"))
                    + " " + shareUrl;
        }
        if (smsUrl != null && !"".equals(smsUrl.trim())) {
            content += " " + getResources().getString(MCShareResourceUtil.getR(getContext(), "string", "mc_share_content_from"))
                    + " " + smsUrl;
        }

        // Without an image a plain SMS is composed through an smsto: SENDTO intent with the text
        // in "sms_body".
        if (shareImageFilePath == null || "".equals(shareImageFilePath)) {
            Uri smsToUri = Uri.parse("smsto:");
            Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
            mIntent.putExtra("sms_body", content);
            try {
                getContext().startActivity(mIntent);
            } catch (Exception e) {

            }
        } else {
            // With an image, the named compose activity is looked up first and targeted only if it
            // resolves; otherwise the generic ACTION_SEND intent lets the system pick a handler.
            boolean isMmsActivityExist = true;

            Intent mmsTestIntent = new Intent();
            mmsTestIntent.setClassName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");

            ResolveInfo resolveInfo = getContext().getPackageManager().resolveActivity(mmsTestIntent, 0);
            if (resolveInfo == null)
                isMmsActivityExist = false;

            // The text is put in both "subject" and "sms_body" and the image goes in EXTRA_STREAM
            // as a file uri typed image/jpeg.
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (isMmsActivityExist)
                intent.setClassName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");

            intent.putExtra("subject", content);
            intent.putExtra("sms_body", content);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shareImageFilePath)));
            intent.setType("image/jpeg");
            // A failure to start the activity, such as no matching handler, is caught and ignored,
            // so the tap does nothing visible.
            try {
                getContext().startActivity(intent);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Builds the same text-plus-links body as shareToSms and opens a generic ACTION_SEND chooser
     * rather than an email-only intent.
     */
    private void shareToMail() {

        String content = null;

        if (contentEditText.getText().toString() == null) {
            content = "";
        } else {
            content = contentEditText.getText().toString();
        }

        if (shareUrl != null && !"".equals(shareUrl.trim())) {
            content += " " + getResources().getString(MCShareResourceUtil.getR(getContext(), "string", "mc_share_content_addr"))
                    + " " + shareUrl;
        }
        if (smsUrl != null && !"".equals(smsUrl.trim())) {
            content += " " + getResources().getString(MCShareResourceUtil.getR(getContext(), "string", "mc_share_content_from"))
                    + " " + smsUrl;
        }

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
        // With an image path the file is attached and the type is image/jpeg; otherwise the type
        // is text/plain.
        if (shareImageFilePath != null && !"".equals(shareImageFilePath)) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shareImageFilePath)));
            emailIntent.setType("image/jpeg");
        } else {
            emailIntent.setType("text/plain");
        }

        try {
            getContext().startActivity(emailIntent);
        } catch (Exception e) {

        }
    }

    /**
     * Posts the text to the selected bound sites. The publish button is disabled first to block
     * double taps and is enabled again only when none is selected.
     */
    private void shareInfo(String content) {

        shareBtn.setEnabled(false);

        // With no bound sites at all, the user is told to bind one and nothing is sent.
        if (userSyncSiteModelList == null || userSyncSiteModelList.isEmpty()) {
            Toast.makeText(getContext(), MCShareResourceUtil.getR(getContext(), "string", "mc_share_bind_at_least_one"),
                    Toast.LENGTH_LONG).show();
        } else {
            final List<MCShareSyncSiteModel> selectedSites = getSelectSite();

            // The empty-selection toast and re-enable are posted to the handler, so they run on
            // its thread in a later message.
            if (selectedSites.isEmpty()) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getContext(),
                                MCShareResourceUtil.getR(getContext(), "string", "mc_share_select_at_least_one"), Toast.LENGTH_LONG)
                                .show();
                        shareBtn.setEnabled(true);
                    }
                });
            } else {
                // Copied to a final local so the anonymous thread below can capture it.
                final String content_temp = content;
                Toast.makeText(getContext(), MCShareResourceUtil.getR(getContext(), "string", "mc_share_sharing"),
                        Toast.LENGTH_LONG).show();
                // The upload and the share run on a new plain thread while the screen is finished
                // right after start; the result toast is posted back through mHandler and can
                // appear after the screen has closed.
                new Thread() {

                    public void run() {

                        MCShareSyncSiteService syncSiteService = new MCShareSyncSiteServiceImpl(getContext());
                        // An image is uploaded only when no remote picture url was supplied and a
                        // local file path exists; a null upload result is stored as an empty
                        // string so the share call never gets null.
                        if ((sharePic == null || sharePic.trim().equals(""))
                                && (shareImageFilePath != null && !"".equals(shareImageFilePath))) {
                            // Upload image
                            String sharePic_temp = syncSiteService.uploadImage(uid, shareImageFilePath, appKey, getResources()
                                    .getString(MCShareResourceUtil.getR(getContext(), "string", "mc_share_domain_image_url")));

                            if (sharePic_temp != null) {
                                sharePic = sharePic_temp;
                            } else {
                                sharePic = "";
                            }
                        }

                        // Site ids are joined with leading and trailing commas, e.g. ids 3 and 7
                        // give ",3,7,".
                        String ids = ",";
                        for (int i = 0, j = selectedSites.size(); i < j; i++) {
                            ids += selectedSites.get(i).getSiteId() + ",";
                        }

                        // Share
                        final String rs = syncSiteService.shareInfo(uid, content_temp, sharePic, ids, shareUrl, appKey, getResources()
                                .getString(MCShareResourceUtil.getR(getContext(), "string", "mc_share_domain_url")));

                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // Only the exact reply "rs_succ" counts as success; any other
                                // reply, including null, shows the failure toast.
                                if ("rs_succ".equals(rs)) {
                                    Toast.makeText(getContext(),
                                            MCShareResourceUtil.getR(getContext(), "string", "mc_share_share_succ"),
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getContext(),
                                            MCShareResourceUtil.getR(getContext(), "string", "mc_share_share_fail"),
                                            Toast.LENGTH_LONG).show();
                                }

                                // Cleared after the share so later actions in this view treat it
                                // as having no image.
                                shareImageFilePath = null;
                            }
                        });
                    };
                }.start();

                ((Activity) getContext()).finish();
            }
        }
    }

    /**
     * Switches to the second button row and hides the title; does nothing if the row is already
     * shown.
     */
    private void showShareBox() {

        if (shareBoxSate == SHARE_BOX_HIDE) {
            shareBoxSate = SHARE_BOX_SHOW;
            mcShareBtnLayout1.setVisibility(INVISIBLE);
            mcSharePubTitle.setVisibility(INVISIBLE);
            mcShareBtnLayout2.setVisibility(VISIBLE);
        }
    }

    /**
     * Reverses showShareBox, restoring the title and first row, and does nothing unless the second
     * row is showing.
     */
    private void hideShareBox() {
        if (shareBoxSate == SHARE_BOX_SHOW) {
            shareBoxSate = SHARE_BOX_HIDE;
            mcSharePubTitle.setVisibility(VISIBLE);
            mcShareBtnLayout1.setVisibility(VISIBLE);
            mcShareBtnLayout2.setVisibility(INVISIBLE);
        }
    }

    public int getUid() {
        return uid;
    }

    public List<MCShareSyncSiteModel> getUserSyncSiteModelList() {
        return userSyncSiteModelList;
    }

    public List<MCShareSyncSiteModel> getSites() {
        return sites;
    }

    public Bitmap getResizedBitmap() {
        return resizedBitmap;
    }

    public boolean isNetUpdate() {
        return isNetUpdate;
    }

    /**
     * First loading stage. It resolves the user id, loads the bound sites from cache or network,
     * stores the id as the last user and then starts ObtainAllSiteTask. params[0] forces a network
     * reload.
     */
    private class ObtainBindSiteTask extends AsyncTask<Boolean, Void, List<MCShareSyncSiteModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressBar();
        }

        @Override
        protected List<MCShareSyncSiteModel> doInBackground(Boolean... params) {
            boolean isForceReload = params[0];
            MCShareSyncSiteService syncSiteService = new MCShareSyncSiteServiceImpl(getContext());
            List<MCShareSyncSiteModel> sites = new ArrayList<MCShareSyncSiteModel>();

            // A negative uid from initData means the user is unknown, so the last stored user is
            // read before any fetch.
            if (uid < 0) {
                uid = syncSiteService.getShareLastUser();
            }

            // A forced reload or a uid still not positive goes to the network; otherwise the
            // cached bound list is used, with a network fetch when nothing is cached.
            if (isForceReload || uid <= 0) {
                sites = syncSiteService.getAllSyncSites(uid, appKey,
                        getResources().getString(MCShareResourceUtil.getR(getContext(), "string", "mc_share_domain_url")), false);
            } else {
                MCShareUserSitesModel siteModelLocal = syncSiteService.getAllSitesLocally(uid);
                if (siteModelLocal != null) {
                    sites = MCShareSyncSiteServiceHelper.getSyncSiteModelList(uid, siteModelLocal.getBindSiteListJson());
                } else {
                    sites = syncSiteService.getAllSyncSites(uid, appKey, getResources().getString(
                            MCShareResourceUtil.getR(getContext(), "string", "mc_share_domain_url")), false);
                }

            }

            // A single entry with a non-positive site id only carries the user id: uid is taken
            // from it and the list is emptied, leaving no bound sites.
            if (sites.size() == 1 && sites.get(0).getSiteId() <= 0) {
                uid = sites.get(0).getUserId();
                sites.clear();
            } else {
                // For a real list, uid ends up as the user id of the last entry.
                for (MCShareSyncSiteModel syncSiteModel : sites) {
                    uid = syncSiteModel.getUserId();
                }
            }
            // Only a positive uid is saved as the last user, so a failed lookup does not overwrite
            // a stored one.
            if (uid > 0) {
                syncSiteService.addOrUpdateShareLastUser(uid);
            }

            return sites;
        }

        @Override
        protected void onPostExecute(List<MCShareSyncSiteModel> result) {
            super.onPostExecute(result);
            // The returned list becomes the bound list itself, so later updatBindSites calls edit
            // this same instance.
            userSyncSiteModelList = result;

            sites.addAll(userSyncSiteModelList);

            // The adapter gets the shared sites list, the resolved uid and mHandler; it is created
            // only here, once per initData.
            adapter = new MCShareSitesAdapter(getContext(), sites, uid, mHandler);
            siteGridView.setAdapter(adapter);
            // Unbound sites load only after the bound ones are in place, because getSiteModels
            // filters against userSyncSiteModelList.
            new ObtainAllSiteTask().execute(new String[] { lan, cty });
        }
    }

    /**
     * Fetches the full site list in the background with the stored uid, appKey, lan and cty,
     * discarding the returned list.
     */
    private class UpdateAllSiteTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            MCShareSyncSiteService shareService = new MCShareSyncSiteServiceImpl(getContext());
            shareService.getAllSites(uid, appKey,
                    getResources().getString(MCShareResourceUtil.getR(getContext(), "string", "mc_share_domain_url")), lan, cty);
            return null;
        }
    }

    /**
     * Focus is requested before showSoftInput so the keyboard attaches to this view.
     */
    private void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

}
