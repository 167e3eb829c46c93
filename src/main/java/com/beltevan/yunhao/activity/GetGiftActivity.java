/*
 * Runs a shop's daily red-envelope draw. On load it fetches the shop's envelope settings and shows
 * one of three panels, switched by display: ready, not ready, or no win. Each draw posts a pick
 * request while the envelope shakes. The reply is held until at least two seconds after the tap,
 * then sets win and lowers the remaining count. When the shake ends with win set, the prize view
 * replaces the envelope. The chance counter change comes from the settings reply and drops by one
 * on each successful pick reply.
 */
package com.beltevan.yunhao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltevan.DemoApplication;
import com.beltevan.Prompt;
import com.beltevan.bll.Constants;
import com.beltevan.yunhao.social.ResponseHandler;
import com.beltevan.yunhao.social.ResponseHandlerNotClose;
import com.loopj.android.http.RequestParams;
import com.galtedex.HttpclientUtil;
import com.galtedex.R;
import com.galtedex.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_get_gift)
public class GetGiftActivity extends BaseActivity {

	/**
	 * The order matters: display(i) shows only the layout at index i, so 0 is rl_ready, 1 is
	 * rl_unReady and 2 is rl_unGet.
	 */
	List<RelativeLayout> rels;

	/**
	 * Written by getGift(JSONObject) from the pick reply and read in onAnimationEnd to decide
	 * whether to show the prize view.
	 */
	private boolean win = false;

	@ViewById
	Button get_btn, bt_unReady;

	@ViewById
	TextView tv_gift, tv_change, tv_giftRecord, tv_giftName;

	@ViewById
	RelativeLayout result_view, package_view, rl_unGet, rl_ready, rl_unReady;

	@ViewById
	ImageView gift_view;

	Animation shakeAnim;

	/**
	 * The "gifts" array from the settings, kept as a JSON string so it can be passed to
	 * GiftListActivity as the "list" extra. It stays null until a settings reply opens the draw.
	 */
	private String jsonArray;

	private int change;
	/**
	 * Tap time of the current draw in milliseconds, used by GetGift to delay handling of the
	 * reply.
	 */
	private long time;

	@AfterViews
	public void initView() {
		Util.getInstance().setHeadView(this, "天天领红包");
		Prompt.showLoading(this, "正在获取红包信息", false);
		rels = new ArrayList<RelativeLayout>();
		rels.add(rl_ready);
		rels.add(rl_unReady);
		rels.add(rl_unGet);

		tv_giftRecord.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		RequestParams params = new RequestParams();
		params.put("orgId", DemoApplication.loginUser.getShopId());
		HttpclientUtil.post(Constants.URL_REDENVELOPESETTING, params, new GetSetting(this));
	}

	@Click({ R.id.tv_gift, R.id.get_btn, R.id.tv_giftRecord })
	public void myClick(View v) {
		switch (v.getId()) {
		case R.id.tv_gift:
			Intent intent = new Intent(this, GiftListActivity_.class);
			intent.putExtra("list", jsonArray);
			startActivity(intent);
			break;
		case R.id.get_btn:
			getGift();
			break;
		case R.id.tv_giftRecord:
			startActivity(new Intent(this, GiftRecordActivity_.class));
			break;
		}
	}

	private void getGift() {
		// The button's label selects the action. Once the label reads that the chances are used
		// up, it matches neither branch and taps do nothing.
		if (get_btn.getText().equals("抢红包 赢大礼")) {
			time = System.currentTimeMillis();
			// Each draw starts as not won, so a refused or failed draw shows no earlier prize.
			win = false;
			// After a win, the envelope is shown again to shake.
			if (result_view.getVisibility() == View.VISIBLE) {
				result_view.setVisibility(View.GONE);
				package_view.setVisibility(View.VISIBLE);
			}
			if (rl_unGet.getVisibility() == View.VISIBLE) {
				rl_unGet.setVisibility(View.GONE);
				rl_ready.setVisibility(View.VISIBLE);
			}

			shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
			RequestParams params = new RequestParams();
			params.put("orgId", DemoApplication.loginUser.getShopId());

			// 每次摇动前将按钮禁用，以防动画重叠出错
			get_btn.setEnabled(false);
			// The request is sent before the shake starts, and its reply is handled no earlier
			// than two seconds after time.
			HttpclientUtil.post(Constants.URL_PICKREDENVELOPE, params, new GetGift(this));

			shakeAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				/**
				 * 动画结束后处理显示结果界面的动画
				 */
				@Override
				public void onAnimationEnd(Animation animation) {
					get_btn.setEnabled(true);
					if (win) {
						result_view.setVisibility(View.VISIBLE);
						package_view.setVisibility(View.GONE);
						Animation shakeAnim = AnimationUtils.loadAnimation(GetGiftActivity.this, R.anim.resilience);
						result_view.startAnimation(shakeAnim);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});

			package_view.startAnimation(shakeAnim);

		} else if (get_btn.getText().equals("我的红包记录")) {
			startActivity(new Intent(this, GiftRecordActivity_.class));
		}
	}

	/**
	 * Handles a pick reply. On success it takes the first list entry and shows a SELF_DEFINED
	 * prize's content, or the targetName for any other type, or switches to the no-win panel. A
	 * non-success reply sets the used-up label without decrementing change.
	 */
	private void getGift(JSONObject jsonObject) {

		package_view.clearAnimation();

		if (jsonObject.optBoolean("success")) {
			JSONObject obj = jsonObject.optJSONArray("list").optJSONObject(0);

			win = obj.optBoolean("win");
			if (win) {
				if (obj.optString("type").equals("SELF_DEFINED")) {
					tv_giftName.setText(obj.optString("content"));
				} else {
					tv_giftName.setText(obj.optString("targetName"));
				}
			} else {
				display(2);
			}

			// This is a pre-decrement: with change at 1 the draw leaves 0, so the button shows the
			// used-up text and the counter is hidden. The counter text is still updated below even
			// though it is not visible.
			if (--change <= 0) {
				get_btn.setText("今天的次数已用完");
				tv_change.setVisibility(View.GONE);
			}

			tv_change.setText("今天还有" + change + "次机会哦!");

		} else {
			get_btn.setText("今天的次数已用完");
		}

	}

	/**
	 * Makes exactly one layout in rels visible. An index outside 0 to 2 hides all three.
	 */
	private void display(int position) {
		for (int i = 0; i < rels.size(); i++) {
			RelativeLayout rel = rels.get(i);
			if (i == position) {
				rel.setVisibility(View.VISIBLE);
			} else {
				rel.setVisibility(View.GONE);
			}
		}
	}

	private class GetSetting extends ResponseHandler {

		public GetSetting(Context context) {
			super(context);
		}

		@Override
		public void successMethod(JSONObject jsonObject) {
			// A total of 0 means no setting came back, so the not-ready panel and its button are
			// shown.
			int total = jsonObject.optInt("total");
			if (total == 0) {
				display(1);
				bt_unReady.setVisibility(View.VISIBLE);
			} else {
				JSONObject obj = jsonObject.optJSONArray("list").optJSONObject(0);
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
				// Today is expressed as a yyyyMMdd integer, so date order matches numeric order.
				// The window check is then two integer comparisons against startYmd and endYmd,
				// with both ends inclusive.
				int time = Integer.parseInt(dateFormat.format(new Date()));

				// The draw is offered when the setting is not marked inUse or when today falls
				// inside the window. Only an inUse setting outside its window shows the not-ready
				// panel.
				if (!obj.optBoolean("inUse") || (time >= obj.optInt("startYmd") && time <= obj.optInt("endYmd"))) {
					jsonArray = jsonObject.optJSONArray("gifts").toString();

					tv_gift.setVisibility(View.VISIBLE);
					display(0);

					change = jsonObject.optInt("left");

					if (change > 0) {
						tv_change.setText("今天还有" + change + "次机会哦!");
						tv_change.setVisibility(View.VISIBLE);
					} else {
						get_btn.setText("今天的次数已用完");
					}

					get_btn.setVisibility(View.VISIBLE);
				} else {
					display(1);
					bt_unReady.setVisibility(View.VISIBLE);
				}

			}
		}

	}

	private class GetGift extends ResponseHandlerNotClose {

		public GetGift(Context context) {
			super(context);
		}

		/**
		 * 设置最小的显示时间，使等待动画合理显示
		 */
		@Override
		public void method(final JSONObject jsonObject) {
			// Enforces a two-second minimum from tap to result. A reply after 500 ms is handled
			// 1500 ms later; a reply after 2500 ms is handled at once.
			long t = System.currentTimeMillis() - time;
			if (t < 2000) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						getGift(jsonObject);
					}
				}, 2000 - t);
			} else {
				getGift(jsonObject);
			}
		}

	}
}
