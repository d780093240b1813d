/*
 * Shows a paged list of apps for one category, whose name and id arrive in the launching Intent.
 * onCreate reads the extras, builds the title, list and footer, then starts a
 * GetSubjectAppListDataTask for the first page at offset 0. Each task fetches one page off the UI
 * thread and, in onPostExecute, appends it to appList and records the server's total. Scrolling to
 * the footer requests the next page while pageLoading blocks a duplicate request.
 */
package com.brasanix.lib.android.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.appchina.android.model.CategoryItemAppInfoModel;
import com.brasanix.appchina.android.model.CategoryItemModel;
import com.brasanix.appchina.android.service.AppInfoService;
import com.brasanix.appchina.android.service.impl.AppInfoServiceImpl;
import com.brasanix.lib.android.R;
import com.brasanix.lib.android.constants.MCLibAppChinaConstants;
import com.brasanix.lib.android.ui.activity.adapter.MCLibAppChinaAppListViewAdapter;
import com.brasanix.lib.android.ui.activity.listener.MCLibListViewItemOnClickListener;
import com.brasanix.lib.android.ui.delegate.MCLibUpdateListDelegate;
import com.brasanix.lib.android.utils.MCLibRequestAppChinaErrorUtil;

import java.util.ArrayList;
import java.util.List;

public class MCLibAppChinaSubjectAppListActivity extends MCLibUIBaseActivity
        implements MCLibUpdateListDelegate {

    private Button backButton;
    private TextView subjectTitle;
    private String categoryName;

    private ListView appListView;
    /**
     * Holds every app loaded so far, in server order; onPostExecute replaces it with a longer copy
     * rather than adding to it in place.
     */
    private List<CategoryItemAppInfoModel> appList = new ArrayList<CategoryItemAppInfoModel>();
    private MCLibAppChinaAppListViewAdapter mcLibAppChinaAppListViewAdapter;

    private String subType;
    /**
     * The 1 set here never reaches a request, because initIntentData overwrites it with the "id"
     * extra, or 0 when that extra is missing.
     */
    private long typeId = 1L;
    private long start;

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

        }
    };

    // 初始化底部下载列表
    private RelativeLayout loading;
    private View footerView;
    private TextView footerText;

    /**
     * Total count from the last successful response; it stays 0 until then, so no further page is
     * requested before the first one arrives.
     */
    private long appTotal;
    // True while a next page is being fetched, so the same page is not asked for twice.
    private boolean pageLoading;

    private AppInfoService appInfoService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mc_lib_appchina_subject_list);

        this.appInfoService = new AppInfoServiceImpl(this);

        // The steps run in this order because initWidgets puts categoryName in the title, and
        // initListViewData needs the list, footer and adapter already built.
        initIntentData();
        initWindowTitle(); 
        initSysMsgWidgets();
        initWidgets();
        initListViewData();

        initNavBottomBar(106);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initIntentData() {
        Intent intent = getIntent();
        categoryName = intent.getStringExtra("typeName");
        typeId = intent.getIntExtra("id", 0);
    }

    private void initListViewData() {
        subType = "recommend";
        start = 0;
        showProgressBar();
        // Parameters go to the task as strings in the order sub type, type id, offset, and
        // doInBackground parses them back in that order.
        new GetSubjectAppListDataTask().execute(subType, typeId + "", start + "");

    }

    @Override
    public Handler getCurrentHandler() {
        return mHandler;
    }

    @Override
    public void updateList(int page, int pageSize, boolean isReadLocally) {
    }

    private void initWidgets() {
        initProgressBox();
        backButton = (Button) this.findViewById(R.id.mcLibAppChinaBackBtn);
        subjectTitle = (TextView) this.findViewById(R.id.mcLibAppchinaSubjectTitle);
        subjectTitle.setText(categoryName);

        appListView = (ListView) findViewById(R.id.mcLibAppListView);
        appListView.setOnItemClickListener(new MCLibListViewItemOnClickListener());
        appListView.setOnScrollListener(appListOnScrollListener);

        // 初始化底部下载列表
        footerView = LayoutInflater.from(this).inflate(R.layout.mc_lib_appchina_list_footer_loading, null);
        loading = (RelativeLayout) footerView.findViewById(R.id.loading);
        footerText = (TextView) footerView.findViewById(R.id.footer_text);
        appListView.addFooterView(footerView);

        mcLibAppChinaAppListViewAdapter = new MCLibAppChinaAppListViewAdapter(this, appList,
                R.layout.mc_lib_appchina_recommend_item);
        appListView.setAdapter(mcLibAppChinaAppListViewAdapter);

    }

    private void updateMCLibAppChinaAppListViewAdapter() {
        mcLibAppChinaAppListViewAdapter.notifyDataSetInvalidated();
        mcLibAppChinaAppListViewAdapter.notifyDataSetChanged();
    }

    protected AbsListView.OnScrollListener appListOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // getCount includes the footer, so the last visible position equals getCount() - 1
            // only when the footer is on screen; the check runs when the scroll state changes, not
            // on every scroll step.
            if (view.getLastVisiblePosition() == view.getCount() - 1 && !pageLoading) {// 底部
                // Example: with a total of 45 and 20 apps loaded, start becomes 20 and the next
                // page is fetched; once 45 are loaded, the footer text is shown instead of the
                // spinner.
                if (appTotal > appList.size()) {
                    start = appList.size();
                    // 查看更多
                    new GetSubjectAppListDataTask().execute(subType, typeId + "", start + "");
                    pageLoading = true;
                    footerText.setVisibility(View.INVISIBLE);
                    loading.setVisibility(View.VISIBLE);
                } else {
                    footerText.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    // 异步调用新的方法， doInBackground 是一个线程
    // 第一个泛型（参数的类型）
    // 第二个泛型（进度条的类型） Progress Indeterminate
    // 第三个泛型（请求后的返回值）
    private class GetSubjectAppListDataTask extends AsyncTask<String, Void, CategoryItemModel> {

        // 后台线程中请求数据
        @Override
        protected CategoryItemModel doInBackground(String... params) {
            String subType = params[0];
            long typeId = Long.parseLong(params[1].trim());
            int start = Integer.parseInt(params[2].trim());
            // Runs on the background thread and asks for one page of DEFAULT_SIZE apps beginning
            // at start.
            CategoryItemModel categoryItemModel = appInfoService.getAppCategoryItem("appList",
                                                                                    subType,
                                                                                    typeId,
                                                                                    start,
                                                                                    MCLibAppChinaConstants.DEFAULT_SIZE);
            return categoryItemModel;

        }

        @Override
        protected void onPostExecute(CategoryItemModel categoryItemModel) {
            hideProgressBar();
            // Cleared on both success and error, so a failed page can be requested again by
            // scrolling back to the footer.
            pageLoading = false;
            // A null error code or "1" counts as success; any other code is turned into a message
            // and shown, leaving the list and total unchanged.
            if (categoryItemModel.getErrorCode() != null && !categoryItemModel.getErrorCode().equals("1")) {
                Toast.makeText(MCLibAppChinaSubjectAppListActivity.this,
                               MCLibRequestAppChinaErrorUtil.convertErrorCode(
                                                                              MCLibAppChinaSubjectAppListActivity.this,
                                                                              categoryItemModel.getErrorCode()),
                               Toast.LENGTH_SHORT).show();
            } else {
                // Builds a fresh list of the old apps followed by the new page, hands it to the
                // adapter and then makes it appList, so later offsets count the appended page.
                List<CategoryItemAppInfoModel> newAppList = new ArrayList<CategoryItemAppInfoModel>();
                newAppList.addAll(appList);
                newAppList.addAll(categoryItemModel.getAppList());
                mcLibAppChinaAppListViewAdapter.setAppList(newAppList);
                updateMCLibAppChinaAppListViewAdapter();
                appList = newAppList;
                appTotal = categoryItemModel.getTotal();
            }
        }
    }

}
