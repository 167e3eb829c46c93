/*
 * Shows each membership card in the logged-in user's shop list as a row and lets the user pick one
 * as the shop for the home page. init reads the card array from DemoApplication.loginUser once.
 * The count text, ListAdapter and ItemClick all index into that same array by row position. The
 * isRefer flag picks the row type: a full card with a nested grid of name, level and balances, or
 * a referral row that shows only the shop and referrer name. setVisit switches the header layouts,
 * divider and mark icon to match. Tapping a row stores that card's shop id and JSON in app-wide
 * state, opens MainActivity with the incoming extras plus isOpenUnion, and closes this screen.
 */
package com.beltevan.yunhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.beltevan.DemoApplication;
import com.beltevan.yunhao.social.MyGridView;
import com.galtedex.R;
import com.galtedex.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @describe 作用:选择会员卡以哪个为主卡进行相应的显示*/
public class SelectShopActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_tip;
	private ImageView bt_left;
	private ListView ll_shopList;
	private JSONArray members;
	private SimpleDateFormat simple;
	/**
	 * Three border drawables cycled by row position, e.g. position 4 gives 4 % 3 = 1, the blue
	 * border.
	 */
	private int[] backGroundColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectshop);
		init();
	}

	private void init() {
		backGroundColor = new int[] { R.drawable.shape_selectshop_border_red,
				R.drawable.shape_selectshop_border_blue,
				R.drawable.shape_selectshop_border_purple };
		// Turns lastConsumeDate epoch milliseconds into the row's date text.
		simple = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		tv_tip.setVisibility(View.VISIBLE);
		ll_shopList = (ListView) findViewById(R.id.ll_shopList);
		Util.getInstance().setTitle("选择会员卡", (TextView) findViewById(R.id.tv_title));
		bt_left = (ImageView) findViewById(R.id.bt_left);
		bt_left.setOnClickListener(this);
		// members is shared by the adapter and ItemClick, so it must be set before the adapter is
		// attached below.
		members = DemoApplication.loginUser.getShops();
		tv_tip.setText("你在云联平台有" + members.length() + "张会员卡请选择一张定为主页显示店铺");
		ll_shopList.setAdapter(new ListAdapter());
	}

	/**
	 * Backed directly by members, so row count equals the array length and position equals array
	 * index.
	 */
	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return members.length();
		}

		@Override
		public Object getItem(int position) {
			return members.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HoldView hold;
			// View-holder pattern: inflate and look up child views only for a new row, then reuse
			// them through the tag on recycled rows.
			if (convertView == null) {
				hold = new HoldView();
				convertView = getLayoutInflater().inflate(
						R.layout.selectshop_item, null);
				hold.shopName = (TextView) convertView
						.findViewById(R.id.tv_shop_shopName);
				hold.tv_shopName = (TextView) convertView
						.findViewById(R.id.tv_shopName);
				hold.tv_referName = (TextView) convertView
						.findViewById(R.id.tv_referName);
				hold.lastConsumeDate = (TextView) convertView
						.findViewById(R.id.tv_shop_lastConsumeDate);
				hold.cardNumber = (TextView) convertView
						.findViewById(R.id.tv_shop_cardNumber);
				hold.gridView = (MyGridView) convertView
						.findViewById(R.id.gv_shop_gridView);
				hold.iv_mark = (ImageView) convertView
						.findViewById(R.id.iv_mark);
				hold.ll_item_head = (LinearLayout) convertView
						.findViewById(R.id.ll_item_head);
				hold.ll_item_head2 = (LinearLayout) convertView
						.findViewById(R.id.ll_item_head2);
				hold.iv_item_divider = (ImageView) convertView
						.findViewById(R.id.iv_item_divider);
				hold.gridView.setPass(true);
				convertView.setTag(hold);
			} else {
				hold = (HoldView) convertView.getTag();
			}
			// Set on every bind because a recycled row still carries the previous row's border.
			convertView.setBackgroundDrawable(getResources().getDrawable(
					backGroundColor[position % 3]));
			JSONObject obj = members.optJSONObject(position);
			// Stays empty for referral rows, so installing the grid adapter below clears cells
			// left over from a recycled full-card row.
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			// A missing isRefer counts as false, so such entries render as full cards.
			if (!obj.optBoolean("isRefer", false)) {
				setVisit(View.VISIBLE, hold);
				hold.shopName.setText(obj.optString("shopName"));
				long time = obj.optLong("lastConsumeDate");
				String str_last = "上次消费时间:";
				// A time of 0 or a missing value leaves only the label with no date.
				if (time > 0) {
					str_last += simple.format(new Date(time));
				}
				hold.lastConsumeDate.setText(str_last);
				hold.cardNumber.setText(obj.optString("cardNumber"));
				// listAddMap drops empty or "0" values, so a card with zero owed amount shows no
				// 欠款余额 cell.
				listAddMap(list, "姓名:", obj.optString("name"));
				listAddMap(list, "级别:", obj.optString("levelName"));
				listAddMap(list, "积分:", obj.optString("balanceOfPoints"));
				listAddMap(list, "卡金余额:", obj.optString("balanceOfCash"));
				listAddMap(list, "赠金余额:", obj.optString("balanceOfBonus"));
				listAddMap(list, "欠款余额:", obj.optString("owedAmount"));
				listAddMap(list, "所属店铺:", obj.optString("memberShopName"));
			} else {
				setVisit(View.GONE, hold);
				hold.tv_shopName.setText(obj.optString("shopName"));
				hold.tv_referName.setText(obj.optString("name"));
			}
			// Maps each entry's "key" and "value" to the two TextViews of a grid cell.
			SimpleAdapter adapter = new SimpleAdapter(SelectShopActivity.this,
					list, R.layout.selectshop_item_gridview, new String[] {
							"key", "value" }, new int[] { R.id.tv_gridview_key,
							R.id.tv_gridview_value });
			hold.gridView.setAdapter(adapter);
			// A new listener is set on each bind because a recycled view now stands for a
			// different position.
			convertView.setOnClickListener(new ItemClick(position));
			return convertView;
		}
	}

	/**
	 * Only bt_left is registered with this listener, so any click here is the back button and
	 * closes the screen.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}

	/**
	 * VISIBLE shows ll_item_head, hides ll_item_head2 and the mark, and puts the divider under
	 * ll_item_head; GONE does the reverse. It runs on every bind so that recycled rows switch
	 * layout correctly.
	 */
	private void setVisit(int isVisit, HoldView hold) {
		hold.ll_item_head.setVisibility(isVisit);
		hold.ll_item_head2.setVisibility(isVisit == View.VISIBLE ? View.GONE
				: View.VISIBLE);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (isVisit == View.GONE) {
			layoutParams.addRule(RelativeLayout.BELOW, R.id.ll_item_head2);
		} else {
			layoutParams.addRule(RelativeLayout.BELOW, R.id.ll_item_head);
		}
		// Converts 10dp to pixels for the divider's top and bottom margins.
		int dp = Util.getInstance().dip2px(SelectShopActivity.this, 10);
		layoutParams.setMargins(0, dp, 0, dp);
		hold.iv_item_divider.setLayoutParams(layoutParams);
		hold.iv_mark.setVisibility(isVisit == View.GONE ? View.VISIBLE
				: View.GONE);
	}

	/**
	 * The match is exact, so "0" is skipped but "0.00" would still be listed.
	 */
	private void listAddMap(List list, String key, String value) {
		if (!TextUtils.isEmpty(value) && !value.equals("0")) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("key", key);
			map.put("value", value);
			list.add(map);
		}
	}

	/**
	 * Keeps the row position captured at bind time, so the handler reads the card that row showed.
	 */
	private class ItemClick implements View.OnClickListener {
		private int position;

		public ItemClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			JSONObject obj = members.optJSONObject(position);
			Intent intent = new Intent(SelectShopActivity.this,
					MainActivity.class);
			// Shop id and card JSON go into app-wide state before MainActivity starts, so it can
			// read them.
			DemoApplication.loginUser.setShopId(obj.optString("shopId"));
			DemoApplication.shopData = obj;
			// Forwards the extras this screen was started with, adding the chosen card's
			// isOpenUnion.
			Bundle bundle = getIntent().getExtras();
			bundle.putBoolean("isOpenUnion", obj.optBoolean("isOpenUnion"));
			intent.putExtras(bundle);
			startActivity(intent);
			// Finishing removes the picker, so Back from MainActivity does not return here.
			finish();
		}
	}

	private class HoldView {
		public LinearLayout ll_item_head2;
		TextView shopName, tv_shopName, tv_referName, lastConsumeDate,
				cardNumber;
		MyGridView gridView;
		public ImageView iv_mark;
		public LinearLayout ll_item_head;
		public ImageView iv_item_divider;
	}
}
