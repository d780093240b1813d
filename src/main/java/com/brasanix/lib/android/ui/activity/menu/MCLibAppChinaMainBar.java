/*
 * Wires the four tabs of a menu bar (rank, category, recommend, search) to reloading a list.
 * buildActionBar must run first: it stores the activity, delegate and starting status, finds the
 * four TextViews in the activity's layout and attaches a touch listener and a click listener to
 * each. It then selects the starting tab. Selecting a tab gives that tab the submenu background,
 * blanks the other three and calls performClick. The click listener pushes the status to the
 * activity and calls updateList(1, 10, true) on the delegate. The bar's statusType is shared by
 * both listener kinds and by initCurrentMenu.
 */
package com.brasanix.lib.android.ui.activity.menu;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brasanix.lib.android.R;
import com.brasanix.lib.android.ui.activity.MCLibAppChinaBundleActivity;
import com.brasanix.lib.android.ui.delegate.MCLibUpdateListDelegate;

public class MCLibAppChinaMainBar {

    private MCLibAppChinaBundleActivity activity;

    private MCLibUpdateListDelegate     menuUpdateStatusDelegate;

    /**
     * Currently selected tab, written by buildActionBar and by both listeners, and read by
     * initCurrentMenu to pick which tab to highlight.
     */
    private Integer                     statusType;

    private TextView                    rankTextView;
    private TextView                    categoryTextView;
    private TextView                    recommendTextView;
    private TextView                    searchTextView;

    public void buildActionBar(MCLibAppChinaBundleActivity activity, MCLibUpdateListDelegate menuUpdateStatusDelegate, Integer statusType) {
	this.activity = activity;
	this.menuUpdateStatusDelegate = menuUpdateStatusDelegate;
	this.statusType = statusType;

	// Widgets must be found before listeners are attached or a tab is selected, because both steps
	// dereference the four TextView fields.
	initWidgets();

	initRankEventAction();
	initCategoryEventAction();
	initRecommendEventAction();
	initSearchEventAction();

	// Runs last so the click it triggers finds the fields and listeners already in place. If
	// statusType matches none of the four constants, no tab is highlighted and no list is loaded.
	initCurrentMenu();
    }

    private void initWidgets() {
	rankTextView = (TextView) activity.findViewById(R.id.mcLibAppChinaRank);
	categoryTextView = (TextView) activity.findViewById(R.id.mcLibAppChinaCategory);
	recommendTextView = (TextView) activity.findViewById(R.id.mcLibAppChinaRecommend);
	searchTextView = (TextView) activity.findViewById(R.id.mcLibAppChinaSearch);
    }

    private void initRankEventAction() {
	rankTextView.setOnTouchListener(new AppChinaActionButtonOnTouchListener(MCLibAppChinaBundleActivity.APP_CHINA_RANK));
	rankTextView.setOnClickListener(new AppChinaMainBarOnClickListener(menuUpdateStatusDelegate, MCLibAppChinaBundleActivity.APP_CHINA_RANK));
    }

    private void initCategoryEventAction() {
	categoryTextView.setOnTouchListener(new AppChinaActionButtonOnTouchListener(MCLibAppChinaBundleActivity.APP_CHINA_CATEGORY));
	categoryTextView.setOnClickListener(new AppChinaMainBarOnClickListener(menuUpdateStatusDelegate, MCLibAppChinaBundleActivity.APP_CHINA_CATEGORY));
    }

    private void initRecommendEventAction() {
	recommendTextView.setOnTouchListener(new AppChinaActionButtonOnTouchListener(MCLibAppChinaBundleActivity.APP_CHINA_RECOMMEND));
	recommendTextView.setOnClickListener(new AppChinaMainBarOnClickListener(menuUpdateStatusDelegate, MCLibAppChinaBundleActivity.APP_CHINA_RECOMMEND));
    }

    private void initSearchEventAction() {
	searchTextView.setOnTouchListener(new AppChinaActionButtonOnTouchListener(MCLibAppChinaBundleActivity.APP_CHINA_SEARCH));
	searchTextView.setOnClickListener(new AppChinaMainBarOnClickListener(menuUpdateStatusDelegate, MCLibAppChinaBundleActivity.APP_CHINA_SEARCH));
    }

    private void initCurrentMenu() {
	if (statusType == MCLibAppChinaBundleActivity.APP_CHINA_CATEGORY) {
	    rankTextView.setBackgroundResource(R.drawable.mc_lib_blank);
	    recommendTextView.setBackgroundResource(R.drawable.mc_lib_blank);
	    searchTextView.setBackgroundResource(R.drawable.mc_lib_blank);
	    categoryTextView.setBackgroundResource(R.drawable.mc_lib_submenu_bg);
	    // performClick runs the AppChinaMainBarOnClickListener attached above, so the first list
	    // load happens here, inside buildActionBar.
	    categoryTextView.performClick();
	} else if (statusType == MCLibAppChinaBundleActivity.APP_CHINA_RANK) {
	    categoryTextView.setBackgroundResource(R.drawable.mc_lib_blank);
	    recommendTextView.setBackgroundResource(R.drawable.mc_lib_blank);
	    searchTextView.setBackgroundResource(R.drawable.mc_lib_blank);
	    rankTextView.setBackgroundResource(R.drawable.mc_lib_submenu_bg);
	    rankTextView.performClick();
	} else if (statusType == MCLibAppChinaBundleActivity.APP_CHINA_RECOMMEND) {
	    rankTextView.setBackgroundResource(R.drawable.mc_lib_blank);
	    categoryTextView.setBackgroundResource(R.drawable.mc_lib_blank);
	    searchTextView.setBackgroundResource(R.drawable.mc_lib_blank);
	    recommendTextView.setBackgroundResource(R.drawable.mc_lib_submenu_bg);
	    recommendTextView.performClick();
	} else if (statusType == MCLibAppChinaBundleActivity.APP_CHINA_SEARCH) {
	    rankTextView.setBackgroundResource(R.drawable.mc_lib_blank);
	    recommendTextView.setBackgroundResource(R.drawable.mc_lib_blank);
	    categoryTextView.setBackgroundResource(R.drawable.mc_lib_blank);
	    searchTextView.setBackgroundResource(R.drawable.mc_lib_submenu_bg);
	    searchTextView.performClick();
	}

    }

    /**
     * Click handler that carries its own tab status. It updates both the activity and the
     * enclosing bar before requesting the list, so later highlighting and loading agree.
     */
    class AppChinaMainBarOnClickListener implements View.OnClickListener {

	private MCLibUpdateListDelegate delegate;

	private Integer                 statusType;

	public AppChinaMainBarOnClickListener(MCLibUpdateListDelegate delegate, Integer statusType) {
	    this.delegate = delegate;
	    this.statusType = statusType;
	}

	@Override
	public void onClick(View v) {
	    activity.setStatusType(statusType);
	    MCLibAppChinaMainBar.this.statusType = statusType;
	    // Every tab calls this with the same fixed arguments; only the status set just before
	    // distinguishes the request.
	    delegate.updateList(1, 10, true);
	}
    }

    /**
     * Turns a finger lift into a tab selection. Because onTouch returns true for every event,
     * Android treats the touch as consumed and the view's own click handling does not fire. The
     * click comes instead from performClick inside initCurrentMenu.
     */
    class AppChinaActionButtonOnTouchListener implements View.OnTouchListener {

	private int statusType;

	public AppChinaActionButtonOnTouchListener(int statusType) {
	    this.statusType = statusType;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
	    // Down, cancel, move and outside events are consumed with no visible change; only
	    // ACTION_UP selects a tab.
	    if (event.getAction() == MotionEvent.ACTION_DOWN) {

	    } else if (MotionEvent.ACTION_UP == event.getAction()) {
		// The status must be stored before initCurrentMenu, which reads it to choose which tab to
		// highlight and click.
		MCLibAppChinaMainBar.this.statusType = statusType;
		initCurrentMenu();
	    } else if (MotionEvent.ACTION_CANCEL == event.getAction()) {

	    } else if (MotionEvent.ACTION_MOVE == event.getAction()) {

	    } else if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {

	    }

	    return true;

	}
    }

}
