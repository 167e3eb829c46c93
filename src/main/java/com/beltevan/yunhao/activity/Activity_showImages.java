/*
 * Full-screen image gallery: image URLs and descriptions come from the launching intent and go to
 * a swipeable pager, which is given the counter and description views, while a description panel
 * can be dragged up and down. The drag handler moves the panel by the finger's vertical travel and
 * clamps it between the top and the bottom of the usable screen. On release after a downward drag,
 * it snaps the panel to the bottom with an animation. A modal view swallows touches while the
 * panel is away from the bottom and is hidden when the snap animation ends.
 */
package com.beltevan.yunhao.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtedex.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

@EActivity
public class Activity_showImages extends BaseActivity implements OnTouchListener, AnimationListener{

	private TextView currCount, length, msg;
	@ViewById
	TextView tv_modal;
	/**
	 * Raw Y of the last applied move, so each move shifts the panel only by the distance since
	 * then.
	 */
	private int lastY;
	/**
	 * Raw Y at touch-down and at the latest move; the panel moves only after the finger has
	 * travelled more than 50 px from the down point.
	 */
	private int y1, y2;
	int screenHeight;
	private LinearLayout lin;
	/**
	 * -1 means no snap on release; otherwise it holds the panel top from the latest downward move.
	 */
	private int isUp = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showimages);
		
		currCount = (TextView) findViewById(R.id.currCount);
		length = (TextView) findViewById(R.id.length);
		msg = (TextView) findViewById(R.id.msg);
		lin = (LinearLayout) findViewById(R.id.context);
		tv_modal.setOnTouchListener(this);
		Display dis = getWindowManager().getDefaultDisplay();
		// Usable height, used as the panel's lowest edge; if the status bar lookup fails it is the
		// full display height.
		screenHeight = dis.getHeight() - getStatusBarHeight(this);
		String[] urls = getIntent().getStringArrayExtra("imgs");
		String[] descriptions = getIntent().getStringArrayExtra("descriptions");
		if (urls.length > 0) {
			// Shows the total as "/N" beside the current index view that the adapter receives.
			length.setText("/" + urls.length);
			List<String> items = new ArrayList<String>();
			Collections.addAll(items, urls);

			UrlPagerAdapter pagerAdapter = new  UrlPagerAdapter(this, items, currCount, msg,descriptions);
			GalleryViewPager mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
			mViewPager.setOffscreenPageLimit(0);
			mViewPager.setAdapter(pagerAdapter);
			// -1 means no start page was given. In that case the panel stays visible. With a start
			// page, the pager jumps there and the panel is hidden.
			int currentItem = getIntent().getIntExtra("currentItem", -1);
			if (currentItem != -1) {
				mViewPager.setCurrentItem(currentItem);
				lin.setVisibility(View.GONE);
			} else {
				lin.setVisibility(View.VISIBLE);
			}
		}

		lin.setOnTouchListener(touch);
	}

	private OnTouchListener touch = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				lastY = (int) event.getRawY();
				y1 = (int) event.getRawY();
				isUp = -1;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				y2 = (int) event.getRawY();
				// 移动偏移量
				int moveY = (int) event.getRawY() - lastY;
				// Example: panel top 800, lastY 1000, finger now at 940, so moveY is -60 and the
				// new top is 740.
				int top = v.getTop() + moveY;
				// Upward drag: the top is clamped at 0 and any pending snap is cancelled.
				if (y1 - y2 > 50) {
					isUp = -1;
					if (top <= 0) {
						top = 0;
					}
					v.layout(0, top, v.getWidth(), top + v.getHeight());
					// 再次初始化移动量
					lastY = (int) event.getRawY();
				} else if (y2 - y1 > 50) {
					isUp = top;
					// With screenHeight 1800 and a 400 px panel, the top can go no lower than
					// 1400; reaching it cancels the snap because the panel is already at the
					// bottom.
					if (top >= screenHeight - v.getHeight()) {
						isUp = -1;
						top = screenHeight - v.getHeight();
					}
					v.layout(0, top, v.getWidth(), top + v.getHeight());
					// 再次初始化移动量
					lastY = (int) event.getRawY();
				}
				// The modal stays visible whenever the panel is not resting at the bottom.
				if (top != screenHeight - v.getHeight()) {
					tv_modal.setVisibility(View.VISIBLE);
				} else {
					tv_modal.setVisibility(View.GONE);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Snap only after a downward drag that stopped above the bottom.
				if (isUp != -1 && isUp < screenHeight - v.getHeight()) {
					lin.layout(0, screenHeight - lin.getHeight(),
							lin.getWidth(), screenHeight);
					// The panel is first laid out at the bottom, and the animation starts it from
					// its dragged spot. Example: isUp 1000 with bottom top 1400 starts 400 px
					// higher and slides down to 0 offset.
					TranslateAnimation animation = new TranslateAnimation(0, 0,
							-(screenHeight - lin.getHeight() - isUp), 0);
					animation.setDuration(300);
					animation.setAnimationListener(Activity_showImages.this);
					// Keeps the panel at the animation's end position rather than jumping back.
					animation.setFillAfter(true);
					lin.setAnimation(animation);
					animation.start();
				}
			}
			// Returning false lets the view's own touch handling still run.
			return false;
		}
	};

	/**
	 * Consumes every touch on the modal view.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	/**
	 * 获取状态栏高度
	 * @param cxt
	 */
	public static int getStatusBarHeight(Context cxt){
		// Reads the status_bar_height id from the platform's internal R$dimen class by reflection,
		// then converts it to pixels. If any step throws, the stack trace is printed and 0 is
		// returned.
		int statusBarHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());  
			statusBarHeight = cxt.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		} 
		return statusBarHeight;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The snap has put the panel at the bottom, so the modal is no longer needed.
		tv_modal.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
}
