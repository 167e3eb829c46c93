/*
 * Loads the promotions of one shop and lists each one with an image and a title. Tapping a row
 * opens DetailInfoActivity with that promotion's id and type "ACTIVITY". The shop id comes from
 * the "id" extra, or from the logged-in user's shop when the extra is missing. infos is filled in
 * the network callback, and the adapter is only attached when infos holds entries. The adapter and
 * the click handler both read infos by position.
 */
package com.beltevan.yunhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.ImageLoader;
import com.android.volley.NetworkImageView;
import com.beltevan.CallBack;
import com.beltevan.DemoApplication;
import com.beltevan.LruImageCache;
import com.beltevan.Prompt;
import com.beltevan.bll.FindShopDetailBLL;
import com.galtedex.R;
import com.galtedex.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView lv_list;
	private JSONArray infos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopactivity);
		init();
	}

	private void init() {
		lv_list = (ListView) findViewById(R.id.lv_list);
		lv_list.setOnItemClickListener(this);
		Util.getInstance().setHeadView(ShopActivity.this, "店铺活动");
		Prompt.showLoading(ShopActivity.this, "正在获取店铺活动...");
		// The caller's "id" extra takes priority; without it, the user's current shop is used.
		String id;
		if (getIntent().getStringExtra("id") != null) {
			id = getIntent().getStringExtra("id");
		} else {
			id = DemoApplication.loginUser.getShopId();
		}
		FindShopDetailBLL detailBLL = new FindShopDetailBLL(ShopActivity.this,
				queue);
		// On error no adapter is set and the list stays empty; the loading prompt is hidden in
		// either case.
		detailBLL.findPromotions(new CallBack<JSONObject>() {

			@Override
			public void run(boolean isError, JSONObject t) {
				if (!isError) {
					infos = t.optJSONArray("list");
					// A missing or empty "list" shows a toast and leaves the adapter unset, so
					// getCount is never called with a null array.
					if (infos == null || infos.length() <= 0) {
						Prompt.showToast(ShopActivity.this, "没有数据");
					} else {
						lv_list.setAdapter(new listAdapter());
					}
				}
				Prompt.hideLoading();
			}
		}, id);
	}

	private class listAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return infos.length();
		}

		@Override
		public Object getItem(int position) {
			return infos.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			holdView hold;
			if (convertView == null) {
				hold = new holdView();
				convertView = getLayoutInflater().inflate(
						R.layout.activity_shopactivity_item, null);
				hold.ni_image = (NetworkImageView) convertView
						.findViewById(R.id.ni_image);
				// Shown until the network image loads.
				hold.ni_image.setDefaultImageResId(R.drawable.gelogo);
				hold.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				convertView.setTag(hold);
			} else {
				hold = (holdView) convertView.getTag();
			}
			String path = infos.optJSONObject(position).optString("imgPath");
			// A non-empty path gets "!gallery" appended, e.g. "a.jpg" becomes "a.jpg!gallery". A
			// new ImageLoader is built on each bind, sharing the activity's queue and the
			// LruImageCache instance.
			hold.ni_image.setImageUrl(TextUtils.isEmpty(path) ? "http://123.jpg"
					: path + "!gallery", new ImageLoader(queue,
					LruImageCache.instance()));
			hold.tv_title.setText(infos.optJSONObject(position).optString(
					"title"));
			return convertView;
		}

	}

	private class holdView {
		NetworkImageView ni_image;
		TextView tv_title;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position equals the index in infos because the adapter maps rows one-to-one onto the
		// array.
		Intent intent = new Intent(ShopActivity.this, DetailInfoActivity.class);
		intent.putExtra("id", infos.optJSONObject(position).optString("id"));
		intent.putExtra("type", "ACTIVITY");
		startActivity(intent);
	}

}
