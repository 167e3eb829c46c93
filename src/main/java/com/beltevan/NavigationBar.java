/*
 * Header bar whose children are created only in init(): a padded left TextView acting as a button,
 * and a title TextView centred across the whole bar. setTitle and setLeftButton use those fields,
 * so they must run after init.
 */
package com.beltevan;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A head bar that builds its own back button and centred title.
 */
public class NavigationBar extends RelativeLayout {
	private TextView left;
	private TextView title;

	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NavigationBar init() {
		// Clearing first lets init run again without stacking a second button and title.
		removeAllViews();
		setBackgroundColor(Color.parseColor("#F2436A"));
		// This is 12 dp in pixels; at density 2.0 it is 24 px on each side.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		left = new TextView(getContext());
		left.setGravity(Gravity.CENTER);
		left.setPadding(pad, 0, pad, 0);
		left.setTextColor(Color.WHITE);
		left.setTextSize(16);
		addView(left, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		title = new TextView(getContext());
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(CENTER_HORIZONTAL);
		addView(title, lp);
		return this;
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	/**
	 * back puts "返回" before the text.
	 */
	public void setLeftButton(String text, boolean back, final ClickListener listener) {
		left.setText(back ? "返回" + text : text);
		// Each call replaces the previous listener, and the listener must be non-null because
		// click is called on it.
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.click();
			}
		});
	}

	public interface ClickListener {
		void click();
	}
}
