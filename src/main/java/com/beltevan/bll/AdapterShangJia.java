/*
 * List adapter that shows a JSONArray of shop objects, one row per element. Each row layout is
 * inflated once, and its child views are cached in a ViewHolder stored as the view's tag. Recycled
 * rows then skip findViewById and are only rebound. Binding fills in the discount, the comment
 * count, the stars from the score, the name and category text, and the distance from the device
 * position held in DemoApplication. It also loads the gallery image through a Volley ImageLoader
 * built on the shared queue.
 */
package com.beltevan.bll;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.android.volley.ImageLoader;
import com.android.volley.NetworkImageView;
import com.android.volley.RequestQueue;
import com.beltevan.DemoApplication;
import com.beltevan.LruImageCache;
import com.beltevan.yunhao.activity.MainActivity;
import com.galtedex.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdapterShangJia extends BaseAdapter {
	JSONArray data;
	Context context;
	RequestQueue queue;

	public AdapterShangJia(JSONArray data, Context context, RequestQueue queue) {
		this.data = data;
		this.context = context;
		this.queue = queue;
	}

	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		return data.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final JSONObject bean = (JSONObject) getItem(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.itme_shangjia,null);
			viewHolder.img = (NetworkImageView) convertView
					.findViewById(R.id.img);
			viewHolder.img.setDefaultImageResId(R.drawable.gelogo);
			viewHolder.title = (TextView) convertView.findViewById(R.id.name);
			viewHolder.zhekou = (TextView) convertView
					.findViewById(R.id.zhekou);
			viewHolder.type = (TextView) convertView.findViewById(R.id.type);
			viewHolder.juli = (TextView) convertView.findViewById(R.id.juli);
			viewHolder.ll_start = (LinearLayout) convertView
					.findViewById(R.id.ll_start);
			viewHolder.zhe = (TextView) convertView.findViewById(R.id.zhe);
			viewHolder.tv_commentCount = (TextView) convertView
					.findViewById(R.id.tv_commentCount);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// optString gives "" for a missing key as well, so a missing discount also hides the zhe
		// label.
		if (!bean.optString("discount").equals("")) {
			viewHolder.zhekou.setText(bean.optString("discount"));
			viewHolder.zhe.setVisibility(View.VISIBLE);
		} else {
			viewHolder.zhe.setVisibility(View.INVISIBLE);

		}
		viewHolder.tv_commentCount.setText(bean.optString("commentTimes")
				+ "条");
		// Recycled rows still hold the previous item's stars, so they must be cleared first or
		// stars would pile up.
		viewHolder.ll_start.removeAllViews();
		// The score is rounded to a whole star count: 3.5 gives 4 and 3.4 gives 3. A missing score
		// reads as NaN, which Math.round turns into 0.
		MainActivity.setStar(viewHolder.ll_start, context,
				Math.round((float) bean.optDouble("score")));

		viewHolder.title.setText(bean.optString("name")
				+ bean.optString("orgName"));
		viewHolder.type.setText(bean.optString("categoryName")
				+ bean.optString("businessCategoryName") + "     "
				+ bean.optString("districtName"));
		// Empty or non-numeric coordinate strings throw NumberFormatException. The catch then
		// blanks the distance, so a recycled row does not keep the previous item's value.
		try {
			
			LatLng latLng1=new LatLng(Double
					.valueOf(DemoApplication.geoLat), Double
					.valueOf(DemoApplication.geoLng));
			LatLng latLng2=new LatLng(Double
					.valueOf(bean.optString("latitude")), Double
					.valueOf(bean.optString("longitude")));
			viewHolder.juli.setText(AMapUtil
					.getDistance(latLng1,latLng2));
		} catch (NumberFormatException e) {

			viewHolder.juli.setText("");

			e.printStackTrace();
		}

		// The suffix is added even when gallery is missing, which leaves just "!avatar" as the
		// URL.
		final String img = bean.optString("gallery") + "!avatar";

		viewHolder.img.setRound(true);
		viewHolder.img.setImageUrl(img, new ImageLoader(queue,
				LruImageCache.instance()));
		return convertView;
	}

	/**
	 * Holds one row's child views, so they are looked up only when the row is first inflated.
	 */
	class ViewHolder {

		public NetworkImageView img;
		public TextView title, zhekou, type, juli, zhe, tv_commentCount;
		public LinearLayout ll_start;
	}
}
