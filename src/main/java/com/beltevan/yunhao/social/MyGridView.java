package com.beltevan.yunhao.social;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A GridView that shows all its rows inside a scrolling list. With pass set it takes no touches,
 * so they reach the row it sits in.
 */
public class MyGridView extends GridView {
	private boolean pass;

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPass(boolean pass) {
		this.pass = pass;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return !pass && super.dispatchTouchEvent(ev);
	}
}
