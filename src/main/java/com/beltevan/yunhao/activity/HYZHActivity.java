/*
 * Lists the logged-in user's member cards and opens a detail screen for the card that is tapped.
 * init copies into members every shop entry from the logged-in user that is not flagged as a
 * referral. The adapter draws each of those entries as a card, with its labelled fields laid out
 * in a grid. Tapping a card sends that card's JSON, as a string extra, to HYZHDetailActivity. The
 * date formatter and the background drawables must be set in init before the adapter is attached,
 * because getView reads both.
 */
package com.beltevan.yunhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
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

public class HYZHActivity extends BaseActivity{
private ListView ll_shopList;//会员卡listView
/**
 * Filled once in init; the adapter reads rows straight from it by position, so its length is the
 * row count.
 */
private JSONArray members = new JSONArray();//会员卡数据
/**
 * Three card backgrounds, cycled by row position.
 */
private int[] backGroundColor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectshop);
		init();
	}
	/**
	 * 初始化界面
	 */
	private void init() {
		backGroundColor = new int[]{R.drawable.shape_selectshop_border_red,
				R.drawable.shape_selectshop_border_blue,
				R.drawable.shape_selectshop_border_purple};
		simple = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		ll_shopList = (ListView) findViewById(R.id.ll_shopList);
		Util.getInstance().setHeadView(this,"我的会员卡");
		JSONArray  shops = DemoApplication.loginUser.getShops();
		for(int i = 0;i<shops.length();i++){
			JSONObject obj = shops.optJSONObject(i);
			// An entry without an isRefer key counts as false and is kept; only entries whose flag
			// is true are left out.
			if(!obj.optBoolean("isRefer", false)){
				members.put(obj);
			}
		}
		ll_shopList.setAdapter(new ListAdapter());
	}
	
	private SimpleDateFormat simple ;
	private class HoldView{
		TextView shopName;
		TextView lastConsumeDate;
		TextView cardNumber;
		MyGridView gridView;
	}
	
	private class click implements View.OnClickListener{
		/**
		 * The card captured when the row is bound; a click sends this object rather than reading
		 * members again by position.
		 */
		private JSONObject jsonObject;
		
		public click(JSONObject jsonObject) {
			super();
			this.jsonObject = jsonObject;
		}

		@Override
		public void onClick(View v) {
			startActivity(new Intent(HYZHActivity.this, HYZHDetailActivity.class).
					putExtra("data", jsonObject.toString()));
		}
		
	}
	
	private class ListAdapter extends BaseAdapter{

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
		public View getView(int position, View view, ViewGroup parent) {
			JSONObject obj = members.optJSONObject(position);
			HoldView hold = null;
			// A recycled row keeps its holder in the tag, so the child views are looked up only
			// when a row is first inflated.
			if(view == null){
				hold = new HoldView();
				view = getLayoutInflater().inflate(R.layout.selectshop_item, null);
				hold.shopName = (TextView) view.findViewById(R.id.tv_shop_shopName);
				hold.lastConsumeDate = (TextView) view.findViewById(R.id.tv_shop_lastConsumeDate);
				hold.cardNumber = (TextView) view.findViewById(R.id.tv_shop_cardNumber);
				hold.gridView = (MyGridView) view.findViewById(R.id.gv_shop_gridView);
				hold.gridView.setPass(true);
				view.setTag(hold);
			}else{
				hold = (HoldView) view.getTag();
			}
			// Rows cycle red, blue, purple: position 4 gives 4 % 3 = 1, the blue border.
			view.setBackgroundDrawable(getResources().getDrawable(backGroundColor[position%3]));
			List<Map<String,String>> list = new ArrayList<Map<String, String>>();  
			hold.shopName.setText(obj.optString("shopName"));
			// A missing or zero timestamp leaves only the label, with no date after it.
			long time = obj.optLong("lastConsumeDate");
			String str_last = "上次消费时间:";
			if(time > 0){
				str_last+=simple.format(new Date(time));
			}
			hold.lastConsumeDate.setText(str_last);
			hold.cardNumber.setText(obj.optString("cardNumber"));
			listAddMap(list,"姓名:", obj.optString("name"));
			listAddMap(list,"级别:", obj.optString("levelName"));
			listAddMap(list,"积分:", obj.optString("balanceOfPoints"));
			listAddMap(list,"卡金余额:", obj.optString("balanceOfCash"));
			listAddMap(list,"赠金余额:", obj.optString("balanceOfBonus"));
			listAddMap(list,"欠款余额:", obj.optString("owedAmount"));
			listAddMap(list,"所属店铺:", obj.optString("memberShopName"));
			// A new grid adapter is built on every bind, so a recycled row never shows the
			// previous card's fields.
			SimpleAdapter adapter = new SimpleAdapter(HYZHActivity.this,list,
					R.layout.selectshop_item_gridview,new String[]{"key","value"},
					new int[]{R.id.tv_gridview_key,R.id.tv_gridview_value});
			hold.gridView.setAdapter(adapter);
			view.setOnClickListener(new click(obj));
			return view;
		}
 
	}
	
	private void listAddMap(List list,String key,String value){
		// Skips a field whose text is empty or exactly "0": a points value of "0" hides its row,
		// but "0.00" still shows, because the test compares text, not numbers.
		if(TextUtils.isEmpty(value)||value.equals("0")){
			return ;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", key);
		map.put("value", value);
		list.add(map);
	}
}
