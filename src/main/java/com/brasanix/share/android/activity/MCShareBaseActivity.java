/*
 * Base activity that lets a subclass toggle a progress bar from any thread: show and hide post the
 * visibility change to the Handler returned by getCurrentHandler. initProgressBox must run after
 * setContentView, or progressBar stays null.
 */
package com.brasanix.share.android.activity;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.brasanix.share.android.activity.utils.MCShareResourceUtil;

public abstract class MCShareBaseActivity extends Activity{
	
	protected ProgressBar progressBar;
	
	/**
	 * Subclasses return the Handler that the progress bar updates are posted to.
	 */
	public abstract Handler getCurrentHandler();
	
	public void hideProgressBar(){
		getCurrentHandler().post(new Runnable() {
			
			@Override
			public void run() {
				progressBar.setVisibility(View.GONE);
			}
		});
		
	}
	
	public void showProgressBar(){
		getCurrentHandler().post(new Runnable() {
			
			@Override
			public void run() {
				progressBar.setVisibility(View.VISIBLE);
			}
		});
	}
	
	protected void initProgressBox(){
		progressBar = (ProgressBar)findViewById(MCShareResourceUtil.getR(this, "id", "mcShareProgressBar"));
	}
}
