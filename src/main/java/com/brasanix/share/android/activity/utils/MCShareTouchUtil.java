/*
 * Widens a view's tap area by putting a TouchDelegate on its parent, deferring the work with post
 * so the hit rectangle is measured after layout.
 */
package com.brasanix.share.android.activity.utils;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public class MCShareTouchUtil {

	/**
	 * Enlarges the area of the view's parent that sends touches to the view by the given pixels
	 * on each side, once the view is laid out.
	 */
	public static void createTouchDelegate(final View view, final int left, final int top, final int right,
			final int bottom) {
		// The parent must be a View, and it holds a single TouchDelegate, so only the child from
		// the latest call keeps the widened area.
		final View parent = (View) view.getParent();
		parent.post(new Runnable() {
			public void run() {
				Rect rect = new Rect();
				view.getHitRect(rect);
				rect.left -= left;
				rect.top -= top;
				rect.right += right;
				rect.bottom += bottom;
				parent.setTouchDelegate(new TouchDelegate(rect, view));
			}
		});
	}
}
