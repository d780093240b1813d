/*
 * A ProgressBar subclass that is only built by layout inflation, with show as a shorthand for
 * making it visible.
 */
package com.brasanix.share.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The share screen's spinner, declared in its layout.
 */
public class MCShareProgressBar extends ProgressBar {

    public MCShareProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}
