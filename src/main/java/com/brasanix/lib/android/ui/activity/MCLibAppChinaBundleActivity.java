/*
 * Browses an app catalogue through four views: a two-column category grid, a featured list, a
 * ranking list and a keyword search. A menu bar built at startup gets menuUpdateStatusDelegate,
 * which rebuilds the shared list adapter and calls initListViewData to show the view for
 * statusType. That method fetches a first page only when the view's cached list is empty and no
 * request for it is pending. Each request runs in an AsyncTask whose onPostExecute clears the
 * view's loading flag, shows a toast for any error code other than "1", or else appends the page
 * to that view's list. Scroll listeners ask for the next page when the footer row comes into view,
 * and hand icon URLs far from the visible rows to the adapter's image loader.
 */
package com.brasanix.lib.android.ui.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.appchina.android.model.CategoryItemAppInfoModel;
import com.brasanix.appchina.android.model.CategoryItemModel;
import com.brasanix.appchina.android.model.CategoryModel;
import com.brasanix.appchina.android.model.SearchAppInfoModel;
import com.brasanix.appchina.android.service.AppInfoService;
import com.brasanix.appchina.android.service.SearchAppService;
import com.brasanix.appchina.android.service.impl.AppInfoServiceImpl;
import com.brasanix.appchina.android.service.impl.SearchAppServiceImpl;
import com.brasanix.lib.android.R;
import com.brasanix.lib.android.constants.MCLibAppChinaConstants;
import com.brasanix.lib.android.ui.activity.adapter.MCLibAppChinaAppListViewAdapter;
import com.brasanix.lib.android.ui.activity.adapter.MCLibAppChinaCategoryListViewAdapter;
import com.brasanix.lib.android.ui.activity.listener.MCLibListViewItemOnClickListener;
import com.brasanix.lib.android.ui.activity.menu.MCLibAppChinaMainBar;
import com.brasanix.lib.android.ui.activity.model.MCLibAppChinaRecommendListModel;
import com.brasanix.lib.android.ui.delegate.MCLibUpdateListDelegate;
import com.brasanix.lib.android.utils.MCLibRequestAppChinaErrorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 应用汇捆绑Activity
 */
public class MCLibAppChinaBundleActivity extends MCLibUIBaseActivity implements MCLibUpdateListDelegate{

	
	// 定义状态常量
    public static final int APP_CHINA_RECOMMEND = 1;
	/**
	 * statusType holds one of these four values, and every switch and paging check in this class
	 * compares against them.
	 */
	public static final int APP_CHINA_RANK = 2;
	public static final int APP_CHINA_CATEGORY = 3;
	public static final int APP_CHINA_SEARCH = 4;
	
	
	/**
	 * The category list is the first screen. This value is also handed to the menu bar when it is
	 * built.
	 */
	private Integer statusType=APP_CHINA_CATEGORY;//菜单点击状态（首次进入为主界面）
	
	// 排行、精品、下载监听事件
	private ListView appCategoryListView; // 分类下载渲染的ListView
	/**
	 * The featured and ranking views share this one ListView; what it shows depends on which list
	 * is set into recommendAndRankListViewAdapter.
	 */
	private ListView appListView; // 排行、精品、搜索渲染的ListView
	/**
	 * A new adapter is made on each view switch, so code that keeps this reference must read the
	 * field again rather than hold an old one.
	 */
	private MCLibAppChinaAppListViewAdapter recommendAndRankListViewAdapter; // (排行、精品、搜索公用下一个adapter)
	private AppInfoService appInfoService; // 推荐Service
	private SearchAppService searchAppService; // 搜索Service
	/**
	 * The per-view lists keep every page loaded so far across tab switches, so returning to a view
	 * reuses them instead of fetching again; appList is only the empty list each new adapter
	 * starts with.
	 */
	private List<CategoryItemAppInfoModel> rankAppList = new ArrayList<CategoryItemAppInfoModel>(); // 排行榜应用列表
	private List<CategoryItemAppInfoModel> appList = new ArrayList<CategoryItemAppInfoModel>(); // 公共应用列表
	private List<CategoryItemAppInfoModel> searchAppList = new ArrayList<CategoryItemAppInfoModel>(); // 搜索应用列表
	private List<CategoryItemAppInfoModel> recommendAppList = new ArrayList<CategoryItemAppInfoModel>(); // 推荐应用列表
	private List<MCLibAppChinaRecommendListModel> appChinaRecommendListModels= new ArrayList<MCLibAppChinaRecommendListModel>();// 供分类下载时使用的广告对象；
	private MCLibAppChinaCategoryListViewAdapter categoryListViewAdapter;// 分类下载的adapter;
	/**
	 * Not read anywhere in this class.
	 */
	private long id=1;
	private Button searchBtn; // 查询按钮
	private EditText keyWordEditText; // 如果按关键字查询的文本框
	private String subType;
	/**
	 * Offset sent with the next featured or ranking request; the scroll listener sets it to the
	 * size of the list already loaded.
	 */
	private long start;
	private String keyWord;
	/**
	 * When appTotal is not above the loaded list size, scrolling to the footer shows the footer
	 * text instead of requesting more.
	 */
	private long appTotal; // 应用总数量(精品)
	private long rankAppTotal; // 排行应用总数量(排行榜)
	private RelativeLayout searchAppLayout; // 查询扇面
	private ListView appSearchListView; // 应用查询ListView
	private MCLibAppChinaAppListViewAdapter searchListViewAdapter; // 应用ListView的adapter
	private RelativeLayout loading;
	private TextView footerText;
	private View footerView;
	private View searchFooterView; // 搜索ListView自己的底部加载栏
	private int appSearchListSize; // 保存向服务端请求搜索到的应用个数的大小(控制onScrollListener事件)
	private int nextIndexStart; // 发送请求到服务端，服务端返回，保存下一页其实number
	// 下一页请求未返回时为true，防止重复请求同一页
	private boolean recommendPageLoading, rankPageLoading, searchPageLoading;
	
	// 当前的Handler，不处理任何消息
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The if has an empty body, so no message has any effect, whatever its what value.
			if (msg.what != 1 && msg.what != 5 && msg.what != 2 && msg.what != 3 && msg.what == 4) {
			}
		}
	};
	
	/**
	 * Reading or changing statusType alone redraws nothing; the screen changes only when
	 * initListViewData runs, as menuUpdateStatusDelegate does.
	 */
	public Integer getStatusType() {
		return statusType;
	}

	public void setStatusType(Integer statusType) {
		this.statusType = statusType;
	}

	
	/**
	 * 当前的Handler
	 * 
	 * @return
	 * @see com.brasanix.lib.android.ui.activity.MCLibUIBaseActivity#getCurrentHandler()
	 */
	@Override
	public Handler getCurrentHandler() {
		// Hands the base class mHandler, whose handleMessage does nothing.
		return mHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the init calls below, since they all look up views from this layout.
		setContentView(R.layout.mc_lib_appchina_bundle);
		
		 // 初始化服务层的Service对象
        initServicesImpl();

		initWindowTitle();
		initSysMsgWidgets();
		
		 // 初始化渲染扇面
        initView();
	        
		// Built after initView, so the list views and search widgets that menuUpdateStatusDelegate
		// touches already exist when the menu can call it.
		initAppChinaMenu();
		
		// 初始化用户头试图控件,包括注册/登陆等
        initLoginUserHeader();

        initNavBottomBar(106);
	}
	
	/**
	 * 初始化服务层的Service对象
	 */
	private void initServicesImpl() {
		// Both services get the activity as their context; the tasks below use them off the main
		// thread.
		appInfoService = new AppInfoServiceImpl(this);
		searchAppService = new SearchAppServiceImpl(this);
	}

	/**
	 * 初始化渲染扇面
	 */
	private void initView() {
		// Run first so the progress box exists before any task calls showProgressBar.
		initProgressBox();
        appCategoryListView = (ListView) this.findViewById(R.id.mcLibAppChinaListView);
        
		// A view has one parent, so appListView and appSearchListView each get a footer of their
		// own. initListViewData points loading and footerText at the footer of the list shown.
		footerView = LayoutInflater.from(this).inflate(R.layout.mc_lib_appchina_list_footer_loading, null);
		// At first loading and footerText point at appListView's footer; initListViewData points
		// them at the footer of whichever list is shown.
		loading = (RelativeLayout)footerView.findViewById(R.id.loading);
		footerText = (TextView)footerView.findViewById(R.id.footer_text);
		
		appListView=(ListView) findViewById(R.id.mcLibAppListView);
		appListView.addFooterView(footerView);
		// 渲染APP的ListView
		recommendAndRankListViewAdapter = new MCLibAppChinaAppListViewAdapter(MCLibAppChinaBundleActivity.this, appList,
                R.layout.mc_lib_appchina_recommend_item);
		// The adapter starts on the empty appList; no rows appear until a view is chosen.
		appListView.setAdapter(recommendAndRankListViewAdapter);
		
		// 渲染搜索Layout
		searchAppLayout = (RelativeLayout) this.findViewById(R.id.mcLibAppChinaSearchLayout);
		appSearchListView = (ListView) this.findViewById(R.id.mcLibAppSearchListView);
		searchFooterView = LayoutInflater.from(this).inflate(R.layout.mc_lib_appchina_list_footer_loading, null);
		// The search list gets its own inflated footer, since the one in footerView is already
		// attached to appListView.
		appSearchListView.addFooterView(searchFooterView);
		
		// 搜索按钮
		searchBtn = (Button) findViewById(R.id.mcLibAppChinaSearchBtn);
		// 查询按钮编辑文本框
		keyWordEditText = (EditText) findViewById(R.id.mcLibAppChinaSeaerchEditText);
		// Called last because the listeners reference searchBtn, keyWordEditText and both list
		// views, which must already be found.
		initListener();
	}

	/**
	 * 初始化监听事件
	 */
	private void initListener() {
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 按名字或者作者查询
				subType = "search";
				// 获取输入的keyWord 进行查询
				keyWord = keyWordEditText.getText().toString().trim();
				// A new search restarts at offset 0 and empties earlier results, so onPostExecute
				// appends the first page to an empty list.
				start = 0;
				if (searchAppList.size() != 0) {
					searchAppList.clear();
				}
				// GetSearchDataTask hides the progress bar again in onPostExecute, whether the
				// search worked or failed.
				showProgressBar();
				// 隐藏键盘
				hideSoftKey();
				// 获取应用查询数据
				new GetSearchDataTask().execute(subType,keyWord,start+"");

			}


		});
		// click事件
		appListView.setOnItemClickListener(new MCLibListViewItemOnClickListener());
		// appSearchListView滑动加载的滑动事件
		appSearchListView.setOnScrollListener(searchListOnScrollListener);
		// appListView滑动加载的滑动事件
		appListView.setOnScrollListener(statusListOnScrollListener);
	}
	
	/**
	 * 刷新MCLibAppChinaAppListViewAdapter数据
	 * 
	 * @param adapter
	 */
	private void updateMCLibAppChinaAppListViewAdapter(BaseAdapter adapter) {
		// 首先将数据设置为无效
		adapter.notifyDataSetInvalidated();
		// 刷新数据
		adapter.notifyDataSetChanged();
	}

	/**
	 * MCLibUpdateListDelegate的实现，此处不做处理
	 */
	@SuppressWarnings("static-access")
	@Override
	public void updateList(int page, int pageSize, boolean isReadLocally) {

	}
	/**
	 * 按类型初始化列表数据
	 * @param	statusType
	 */
	private void initListViewData(int statusType){
		 // 渲染APP的ListView
		appList.clear();
		// A fresh adapter over the cleared appList is set each time, so the branches below must
		// fill it with the right view's list.
		recommendAndRankListViewAdapter = new MCLibAppChinaAppListViewAdapter(MCLibAppChinaBundleActivity.this, appList,
                R.layout.mc_lib_appchina_recommend_item);
		appListView.setAdapter(recommendAndRankListViewAdapter);
		// Picks the footer of the list about to be shown, so later calls to showFooterViewLoading
		// and hideFooterViewLoading change that footer.
		View shownFooterView = statusType == APP_CHINA_SEARCH ? searchFooterView : footerView;
		loading = (RelativeLayout) shownFooterView.findViewById(R.id.loading);
		footerText = (TextView) shownFooterView.findViewById(R.id.footer_text);
		// Both footer widgets stay hidden until a scroll starts a page load or finds the list
		// complete.
		footerText.setVisibility(View.INVISIBLE);
        loading.setVisibility(View.INVISIBLE);
		hideSoftKey();
		switch(statusType){
			
			case APP_CHINA_RECOMMEND:
				// 推荐下载 加载栏位 
				initeListViewState(View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
				// 获取推荐数据
				if (recommendAppList.size() == 0 && !recommendPageLoading) { // 首次进入时获取
					showProgressBar();
					// Subtype "featured" with type id 0 and offset 0 asks for the first page of
					// featured apps.
					new GetRecommendDataTask().execute("featured",0+"",0+""); 
					recommendPageLoading = true;
				} else {
					recommendAndRankListViewAdapter.setAppList(recommendAppList);
					updateMCLibAppChinaAppListViewAdapter(recommendAndRankListViewAdapter);
				}
				break;
			case APP_CHINA_RANK:
				// 排行榜 加载栏位 
				initeListViewState(View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
				if (rankAppList.size() == 0 && !rankPageLoading) {
					showProgressBar();
					// Same as the featured case but for the ranking list, identified by
					// MCLibAppChinaConstants.RANK_ID.
					new GetRankDataTask().execute("rank",MCLibAppChinaConstants.RANK_ID+"",0+"");
					rankPageLoading = true;
				} else {
					recommendAndRankListViewAdapter.setAppList(rankAppList);
					updateMCLibAppChinaAppListViewAdapter(recommendAndRankListViewAdapter);
				}
				break;
			case APP_CHINA_CATEGORY:
				 // 分类下载 加载栏位 
				initeListViewState(View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
				// appChinaRecommendListModels is only filled by GetAppChinaCategoryDataTask, so
				// the categories are fetched once and later visits reattach the adapter built
				// then.
				if(appChinaRecommendListModels.size()==0){
					// 获取分类下载
					new GetAppChinaCategoryDataTask().execute();
				}else{
					appCategoryListView.setAdapter(categoryListViewAdapter);
					updateMCLibAppChinaAppListViewAdapter(categoryListViewAdapter);
				}
				break;
			case APP_CHINA_SEARCH:
				// 搜索 加载栏位 
				initeListViewState(View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
				// The search adapter is rebuilt around the current searchAppList on each visit to
				// the search view.
				searchListViewAdapter = new MCLibAppChinaAppListViewAdapter(MCLibAppChinaBundleActivity.this, searchAppList,
		                R.layout.mc_lib_appchina_recommend_item);
				appSearchListView.setAdapter(searchListViewAdapter);
				
				// 如果搜索也有之前保留，继续加载
				if (searchAppList.size() != 0 ) {
					searchListViewAdapter.setAppList(searchAppList);
					updateMCLibAppChinaAppListViewAdapter(searchListViewAdapter);
				} else { // 默认显示键盘
					showSoftkey();
				}
				break;
		}
	}
	
	/**
	 * 初始化栏位加载进行状态渲染
	 * @param	推荐listView状态
	 * 			分类下载状态
	 * 			搜索加载状态
	 */
	private void initeListViewState(int appListViewState, int appChinaBundleListViewState,int searchLayout){
		// Exactly one of the three views gets VISIBLE in each call from initListViewData; the
		// others are set to INVISIBLE.
		appListView.setVisibility(appListViewState); // 推荐listView状态
		appCategoryListView.setVisibility(appChinaBundleListViewState);// 分类下载状态
		searchAppLayout.setVisibility(searchLayout); // 搜索加载状态
	}

		/**
		 * 初始化APP菜单（显示在标题）
		 */
		private void initAppChinaMenu() {
			MCLibAppChinaMainBar appChina = new MCLibAppChinaMainBar();
			// The menu bar receives the delegate it calls on a menu click, plus the current
			// statusType.
			appChina.buildActionBar(this,menuUpdateStatusDelegate, statusType);
		}
		
	 	// 重新刷新工具栏数据(APP模块配置菜单)
		private MCLibUpdateListDelegate menuUpdateStatusDelegate = new MCLibUpdateListDelegate() {

			@Override
			public void updateList(int page, int pageSize, boolean isReadLocally) {
				// 点击后，先重置adapter，再按当前状态加载列表
				recommendAndRankListViewAdapter = null;
				// Reads the field, so the menu bar must update statusType, through setStatusType
				// or otherwise, before this callback runs.
				initListViewData(statusType);
			}; 
        };
        
        /**
		 * 当列表滚动时，滚动事件
		 */
		protected AbsListView.OnScrollListener statusListOnScrollListener = new AbsListView.OnScrollListener() {

			// onScroll stores the positions here because onScrollStateChanged gets none; the
			// values are from the last scroll event.
			private int firstVisibleItem;
			private int visibleItemCount;
			private int totalItemCount;
			private Vector<String> currentUrls;
			// Empty until the first onScroll points it at the featured or ranking list, depending
			// on statusType.
			private List<CategoryItemAppInfoModel> list = new ArrayList<CategoryItemAppInfoModel>();

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Once scrolling stops, the icon URLs outside the window kept around the visible
				// rows are collected.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 获取可见项中的图片Url;
					List<String> imageUrls = new ArrayList<String>();
					// 当前界面需要绑定的Urls
					currentUrls = parseCurrentUrls(firstVisibleItem,
							visibleItemCount, totalItemCount,list);
					List<String> preUrls = getPreviousUrls(firstVisibleItem,
							visibleItemCount, totalItemCount, currentUrls,list);
					List<String> nextUrls = getNextImageUrls(firstVisibleItem,
							visibleItemCount, totalItemCount, currentUrls,list);
					if (preUrls != null) {
						imageUrls.addAll(preUrls);
					}
					if (nextUrls != null && imageUrls != null) {
						imageUrls.addAll(nextUrls);
					}
					
					// The adapter's image loader receives only URLs from the preUrls and nextUrls
					// ranges, never ones found in currentUrls.
					recommendAndRankListViewAdapter.asyncImageLoader.recycleBitmap(imageUrls);
				}
				
				// The count includes the footer, so this holds when the footer row is on screen;
				// with 50 apps the count is 51 and the last visible position is 50.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					// 加载更多数据
					if(statusType==APP_CHINA_RECOMMEND && !recommendPageLoading){
						// 如果全部应用个数不大于当前app的List的size
						if (appTotal > recommendAppList.size()) {
							// With appTotal 55 and 20 apps loaded, the next request starts at
							// offset 20.
							start = recommendAppList.size();
							new GetRecommendDataTask().execute("featured",0+"",start+"");
							recommendPageLoading = true;
							showFooterViewLoading();
						}else{
							// Every app is loaded, so the footer text shows in place of the
							// spinner.
							hideFooterViewLoading();
						}
					}else if(statusType==APP_CHINA_RANK && !rankPageLoading){
						// 如果全部应用个数不大于当前app的List的size
						if (rankAppTotal > rankAppList.size()) {
							start = rankAppList.size();
							new GetRankDataTask().execute("rank",MCLibAppChinaConstants.RANK_ID+"",start+"");
							rankPageLoading = true;
							showFooterViewLoading();
						}else{
							hideFooterViewLoading();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				this.firstVisibleItem = firstVisibleItem;
				this.visibleItemCount = visibleItemCount;
				// The footer view is counted by the ListView, so one is subtracted to match
				// the data list size. With 50 apps loaded, the ListView reports 51 and 50 is
				// stored.
				this.totalItemCount = totalItemCount - 1;
				// For the category and search views list keeps whatever it last held.
				if(statusType==APP_CHINA_RECOMMEND){
					// 获取当前页的应用
					list=recommendAppList;
				}else if(statusType==APP_CHINA_RANK){
					// 获取当前页的应用
					list=rankAppList;
				}
			}
		};
		
		/**
		 * 搜索ListView的onScollerListener
		 */
		protected AbsListView.OnScrollListener searchListOnScrollListener = new AbsListView.OnScrollListener() {

			private int firstVisibleItem;
			private int visibleItemCount;
			private int totalItemCount;
			private Vector<String> currentUrls;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Same URL collection as the featured and ranking listener, but always over
				// searchAppList.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 获取可见项中的图片Url;
					List<String> imageUrls = new ArrayList<String>();
					// 当前界面需要绑定的Urls
					currentUrls = parseCurrentUrls(firstVisibleItem, visibleItemCount, totalItemCount,searchAppList);
					List<String> preUrls = getPreviousUrls(firstVisibleItem, visibleItemCount, totalItemCount,
							currentUrls,searchAppList);
					List<String> nextUrls = getNextImageUrls(firstVisibleItem, visibleItemCount, totalItemCount,
							currentUrls,searchAppList);
					if (preUrls != null) {
						imageUrls.addAll(preUrls);
					}
					if (nextUrls != null && imageUrls != null) {
						imageUrls.addAll(nextUrls);
					}
					searchListViewAdapter.asyncImageLoader.recycleBitmap(imageUrls);
				}
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					if(statusType==APP_CHINA_SEARCH && !searchPageLoading){
						// appSearchListSize comes from the last search response; zero stops paging
						// for this keyword.
						if (appSearchListSize > 0) {
					        // 加载更多数据
							// 发送的请求
							new GetSearchDataTask().execute(subType,keyWord,nextIndexStart+"");
							searchPageLoading = true;
							showFooterViewLoading();
						} else {
							hideFooterViewLoading();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				this.firstVisibleItem = firstVisibleItem;
				this.visibleItemCount = visibleItemCount;
				// One is subtracted for the search footer, as in the featured and ranking
				// listener.
				this.totalItemCount = totalItemCount - 1;
			}
		};
	
	
	/**
	 * 
	 * @param firstVisibleItem
	 * @param visibleItemCount
	 * @param totalItemCount
	 * @param currentList
	 * @return 当前界面的图片Url
	 */
	private Vector<String> parseCurrentUrls(int firstVisibleItem,
			int visibleItemCount, int totalItemCount,
			List<CategoryItemAppInfoModel> currentList) {
		 // 当前界面需要绑定的Urls
		Vector<String> currentUrls = new Vector<String>();
		 // 首先读取当前页面中的图片
		int firstIndex = 0;
		// With first visible 30, 10 visible and 50 items, endIndex is 65 and is capped at 50, and
		// firstIndex is 5.
		int endIndex = firstVisibleItem + visibleItemCount + 25;
		if (firstVisibleItem - 25 > 0)
			firstIndex = firstVisibleItem - 25;
		if (endIndex >= totalItemCount)
			endIndex = totalItemCount;

		// The loop stops before endIndex - 1, so in that example it reads items 5 to 48.
		for (int i = firstIndex; i < (endIndex - 1); i++) {
			// Items with a null or blank icon URL are skipped.
			if (currentList.get(i).getIconUrl() != null && !currentList.get(i).getIconUrl().trim().equals("")) {
				currentUrls.add(currentList.get(i).getIconUrl());
			}
		}
		return currentUrls;
	}

	/**
	 * 获取在当前屏幕滚动上来的图片Url
	 * 
	 * @param firstVisibleItem
	 * @param visibleItemCount
	 * @param totalItemCount
	 * @param currentUrls
	 * @param currentList
	 * @return 预加载图片Url
	 */
	private List<String> getPreviousUrls(int firstVisibleItem,
			int visibleItemCount, int totalItemCount, Vector<String> currentUrls,List<CategoryItemAppInfoModel> currentList) {
		List<String> imageUrls = null;
		// With first visible 30, preScrollEnd is 5, so items 0 to 4 are read.
		int preScrollEnd = firstVisibleItem - 25;
		int preScrollStart = 0; // 界面上一滚
		// When the first visible item is 25 or less, nothing lies above the kept window and null
		// is returned.
		if (preScrollEnd <= 0)
			return imageUrls;
		else
			imageUrls = new ArrayList<String>();
		for (int i = preScrollStart; i < (preScrollEnd); i++) {				
			if (currentList.get(i).getIconUrl() != null && !currentList.get(i).getIconUrl().trim().equals("") && !currentUrls.contains(currentList.get(i).getIconUrl())) {
				imageUrls.add(currentList.get(i).getIconUrl());
			}
		}
		return imageUrls;
	}

	/**
	 * 获取当前屏幕滚动下来的图片Url
	 * 
	 * @param firstVisibleItem
	 * @param visibleItemCount
	 * @param totalItemCount
	 * @param currentUrls
	 * @param currentList
	 * @return 预加载下一屏图片的Url
	 */
	private List<String> getNextImageUrls(int firstVisibleItem,
			int visibleItemCount, int totalItemCount, Vector<String> currentUrls,List<CategoryItemAppInfoModel> currentList) {
		List<String> imageUrls = null;

		int currentVisibleEnd = firstVisibleItem + visibleItemCount;
		// 如果当前可见的最后条目 到 实际全部条目的差值比 25 大，则说明还有新的下一屏图片
		if ((totalItemCount - currentVisibleEnd) > 25) {
			imageUrls = new ArrayList<String>();
			int nextStart = currentVisibleEnd + 25;
			int nextEnd = totalItemCount;
			// URLs already in currentUrls are left out, so the same icon is never both kept and
			// passed on.
			for (int i = nextStart; i < nextEnd; i++) {
				if (currentList.get(i).getIconUrl() != null && !currentList.get(i).getIconUrl().trim().equals("") && !currentUrls.contains(currentList.get(i).getIconUrl())) {
					imageUrls.add(currentList.get(i).getIconUrl());
				}
			}
		}
		return imageUrls;
	}

	//Servcie请求backgroud------------------------------------------------------------
    // 该类为请求应用名字或者为发行商查询应用(服务端数据返回)
	private class GetSearchDataTask extends AsyncTask<String, Void, SearchAppInfoModel> {

		@Override
		protected SearchAppInfoModel doInBackground(String... params) {
			// Parameters arrive as strings: subType, keyword, then the offset, which is parsed to
			// an int.
			String subType= params[0];
			String key= params[1].trim();
			int start= Integer.parseInt(params[2].trim());
			// 接收从服务层返回的对象
			SearchAppInfoModel searchAppInfoModel = searchAppService.searchApp(subType,key,start,MCLibAppChinaConstants.DEFAULT_SIZE);
			return searchAppInfoModel;
		}

		@Override
		protected void onPostExecute(SearchAppInfoModel result) {
			// 隐藏ProgrressBar
			hideProgressBar();
			// Cleared before the error check, so a failed page can be asked for again on the next
			// scroll.
			searchPageLoading = false;
			// A null error code or "1" counts as success; any other code shows the converted
			// message and leaves the list unchanged.
			if (result.getErrorCode()!=null && !result.getErrorCode().equals("1")) {
				// 提示访问失败
				Toast.makeText(MCLibAppChinaBundleActivity.this,
						MCLibRequestAppChinaErrorUtil.convertErrorCode(MCLibAppChinaBundleActivity.this,result.getErrorCode()),
						Toast.LENGTH_SHORT).show();
			}else{
				appSearchListSize = result.getListSize();
	            nextIndexStart = result.getNextIndexStart();
				// Old results are copied into a new list and the page is appended; the adapter
				// gets the new list first, then the field points at it.
				List<CategoryItemAppInfoModel> newAppList = new ArrayList<CategoryItemAppInfoModel>();
				newAppList.addAll(searchAppList); // 添加原来的App
				newAppList.addAll(result.getAppList());// 添加当前追加的APP
				searchListViewAdapter.setAppList(newAppList);
				searchListViewAdapter.notifyDataSetInvalidated();
				searchListViewAdapter.notifyDataSetChanged();
				searchAppList = newAppList;
			}
		}
	}
	
	// 该类为精品推荐获取List(服务端数据返回)
	private class GetRecommendDataTask extends
			AsyncTask<String, Void, CategoryItemModel> {

		@Override
		protected CategoryItemModel doInBackground(String... params) {
			String subType= params[0];
			long typeId= Long.parseLong(params[1].trim());
			int start= Integer.parseInt(params[2].trim());
			// 接收从服务层返回的对象
			CategoryItemModel categoryItemModel = appInfoService.getAppCategoryItem("appList",subType,typeId,start, MCLibAppChinaConstants.DEFAULT_SIZE);
			return categoryItemModel;
		}

		@Override
		protected void onPostExecute(CategoryItemModel result) {
			// 隐藏ProgrressBar
			hideProgressBar();
			// Cleared before the error check, so a failed page can be asked for again on the next
			// scroll to the footer.
			recommendPageLoading = false;
			if (result.getErrorCode()!=null && !result.getErrorCode().equals("1")) {
				// 提示访问失败
				Toast.makeText(MCLibAppChinaBundleActivity.this,
						MCLibRequestAppChinaErrorUtil.convertErrorCode(MCLibAppChinaBundleActivity.this,result.getErrorCode()),
						Toast.LENGTH_SHORT).show();
			}else{
				List<CategoryItemAppInfoModel> newAppList = new ArrayList<CategoryItemAppInfoModel>();
				newAppList.addAll(recommendAppList); // 添加原来的App
				newAppList.addAll(result.getAppList());// 添加当前追加的APP
				// A page that comes back after a switch to another tab is kept, not shown.
				if (statusType == APP_CHINA_RECOMMEND) {
					recommendAndRankListViewAdapter.setAppList(newAppList);
					updateMCLibAppChinaAppListViewAdapter(recommendAndRankListViewAdapter);
				}
				// The list and total are saved even when another view is shown, so the page is
				// there when the user returns.
				recommendAppList=newAppList;
				// The server's total becomes the limit that decides whether scrolling to the
				// footer asks for another page.
				appTotal=result.getTotal();
			}
		}
	}
	
	// 该类为排行榜获取List(服务端数据返回)
	private class GetRankDataTask extends
			AsyncTask<String, Void, CategoryItemModel> {

		@Override
		protected CategoryItemModel doInBackground(String... params) {
			String subType= params[0];
			long typeId= Long.parseLong(params[1].trim());
			int start= Integer.parseInt(params[2].trim());
			// 接收从服务层返回的对象
			CategoryItemModel categoryItemModel = appInfoService.getAppCategoryItem("appList",subType,typeId,start, MCLibAppChinaConstants.DEFAULT_SIZE);
			return categoryItemModel;
		}

		@Override
		protected void onPostExecute(CategoryItemModel result) {
			// 隐藏ProgrressBar
			hideProgressBar();
			// Same flow as GetRecommendDataTask, but for rankAppList and rankAppTotal.
			rankPageLoading = false;
			if (result.getErrorCode()!=null && !result.getErrorCode().equals("1")) {
				// 提示访问失败
				Toast.makeText(MCLibAppChinaBundleActivity.this,
						MCLibRequestAppChinaErrorUtil.convertErrorCode(MCLibAppChinaBundleActivity.this,result.getErrorCode()),
						Toast.LENGTH_SHORT).show();
			}else{
				List<CategoryItemAppInfoModel> newAppList = new ArrayList<CategoryItemAppInfoModel>();
				newAppList.addAll(rankAppList); // 添加原来的App
				newAppList.addAll(result.getAppList());// 添加当前追加的APP
				if (statusType == APP_CHINA_RANK) {
					recommendAndRankListViewAdapter.setAppList(newAppList);
					updateMCLibAppChinaAppListViewAdapter(recommendAndRankListViewAdapter);
				}
				rankAppList=newAppList;
				// The server's total becomes the limit the scroll listener compares against
				// rankAppList's size before asking for another ranking page.
				rankAppTotal=result.getTotal();
			}
		}
	}
	
	// 该类为分类下载获取List(服务端数据返回)
	private class GetAppChinaCategoryDataTask extends
			AsyncTask<Void, Void, List<CategoryModel>> {
		@Override
		protected void onPreExecute() {
			// 显示ProgressBar
			showProgressBar();
		}

		@Override
		protected List<CategoryModel> doInBackground(Void... params) {
			
			// 接收从服务层返回的对象
			List<CategoryModel> categoryModelList = appInfoService.getAppCategoryList("catTree", "recommend");
			return categoryModelList;
		}

		@Override
		protected void onPostExecute(List<CategoryModel> categoryModelList) {
			// 隐藏ProgrressBar
			hideProgressBar();
			// An empty result shows nothing and no toast.
			if(categoryModelList.size()>0){
				// An error is reported only when the reply has a single entry whose error code is
				// not "1".
				if (categoryModelList.size()==1 && !categoryModelList.get(0).getErrorCode().equals("1")) {
					// 提示访问失败
					Toast.makeText(MCLibAppChinaBundleActivity.this,
							MCLibRequestAppChinaErrorUtil.convertErrorCode(MCLibAppChinaBundleActivity.this,categoryModelList.get(0).getErrorCode()),
							Toast.LENGTH_SHORT).show();
				}else{
					// 设定分类下载数据过程
					for(int i=0;i<categoryModelList.size();i++){
						List<CategoryModel> childCategoryModels =categoryModelList.get(i).getCategoryList();
						if(childCategoryModels!=null && childCategoryModels.size()>=1){
							// Child categories are paired into rows of two; 4 children give rows
							// (0,1) and (2,3).
							if(childCategoryModels.size()%2==0){
								for(int j=0;j<childCategoryModels.size();j+=2){
									MCLibAppChinaRecommendListModel mcLibAppChinaRecommendListModel = new MCLibAppChinaRecommendListModel();
									mcLibAppChinaRecommendListModel.setLeftCategoryModel(childCategoryModels.get(j));
									mcLibAppChinaRecommendListModel.setRightCategoryModel(childCategoryModels.get(j+1));
									appChinaRecommendListModels.add(mcLibAppChinaRecommendListModel);
								}
							}else{
								// With an odd count the pairs stop one short; 5 children give
								// (0,1) and (2,3), then the last child fills a row alone below.
								for(int j=0;j<childCategoryModels.size()-1;j+=2){
									MCLibAppChinaRecommendListModel mcLibAppChinaRecommendListModel = new MCLibAppChinaRecommendListModel();
									mcLibAppChinaRecommendListModel.setLeftCategoryModel(childCategoryModels.get(j));
									mcLibAppChinaRecommendListModel.setRightCategoryModel(childCategoryModels.get(j+1));
									appChinaRecommendListModels.add(mcLibAppChinaRecommendListModel);
								}
								MCLibAppChinaRecommendListModel mcLibAppChinaRecommendListModel = new MCLibAppChinaRecommendListModel();
								mcLibAppChinaRecommendListModel.setLeftCategoryModel(childCategoryModels.get(childCategoryModels.size()-1));
								// A null right side marks a row with only one category.
								mcLibAppChinaRecommendListModel.setRightCategoryModel(null);
								appChinaRecommendListModels.add(mcLibAppChinaRecommendListModel);
							}
							
						}
					}
					// Built once over appChinaRecommendListModels; initListViewData reattaches
					// this adapter on later visits.
					categoryListViewAdapter = new MCLibAppChinaCategoryListViewAdapter(MCLibAppChinaBundleActivity.this, appChinaRecommendListModels,
			                R.layout.mc_lib_appchina_list_item);
					appCategoryListView.setAdapter(categoryListViewAdapter);
				
					// 首先将数据设置为无效
					categoryListViewAdapter.notifyDataSetInvalidated();
					categoryListViewAdapter.notifyDataSetChanged();
				
				}
			}
		}
	}
	
	/**
     * 隐藏软件键盘
     */
    private void hideSoftKey() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the edit text's window token, so keyWordEditText must already be found; initView
        // does that before any caller runs.
        imm.hideSoftInputFromWindow(keyWordEditText.getWindowToken(), 0);
    }

    /**
     * 显示软件键盘
     */
    private void showSoftkey() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the keyboard instead of forcing it, so it opens only if it was closed.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
	/**
	 * Changes whichever footer initListViewData last picked, which is the footer of the list now
	 * shown.
	 */
	private void showFooterViewLoading() {
		footerText.setVisibility(View.INVISIBLE);
		loading.setVisibility(View.VISIBLE);
	}

	private void hideFooterViewLoading() {
		footerText.setVisibility(View.VISIBLE);
		loading.setVisibility(View.INVISIBLE);
	}
	
}
