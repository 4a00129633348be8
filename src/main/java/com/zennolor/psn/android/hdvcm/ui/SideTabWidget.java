/*
 * A TabWidget laid out vertically, for side tabs. Each constructor sets vertical orientation.
 */
package com.zennolor.psn.android.hdvcm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabWidget;

public class SideTabWidget extends TabWidget {
	public SideTabWidget(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	public SideTabWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(LinearLayout.VERTICAL);
	}

	public SideTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	public void addView(View child) {
		// Children that have no layout params get a zero height with weight 1 and full width, so
		// the tabs share the height equally. Params set by the caller are kept.
		if (child.getLayoutParams() == null) {
			final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 0, 1);
			lp.setMargins(0, 0, 0, 0);
			child.setLayoutParams(lp);
		}
		super.addView(child);
	}
}
