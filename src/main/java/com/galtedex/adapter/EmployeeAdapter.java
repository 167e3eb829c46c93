/*
 * Lists employees with an avatar, name, phone, works count and star rating. view reuses rows
 * through a HoldView tag and fills each row from a JSON item. The avatar loads through a new
 * Volley ImageLoader built over the given queue and the shared LruImageCache, and the stars are
 * drawn by MainActivity.setStar.
 */
package com.galtedex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ImageLoader;
import com.android.volley.NetworkImageView;
import com.android.volley.RequestQueue;
import com.beltevan.LruImageCache;
import com.beltevan.yunhao.activity.MainActivity;
import com.galtedex.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 职员列表
 * @className EmployeeAdapter
 */
public class EmployeeAdapter extends MyAdapter {
	private RequestQueue queue;
	public EmployeeAdapter(Activity context, JSONArray array, RequestQueue queue) {
		super(context, array);
		this.queue=queue;
	}

	@Override
	protected View view(int position, View convertView, ViewGroup parent) {
		HoldView holdView;
		if(null==convertView){
			holdView=new HoldView();
			convertView=LayoutInflater.from(activity).inflate(R.layout.shopemployee_item, null);
			holdView.ll_start=(LinearLayout)convertView.findViewById(R.id.ll_start);
			holdView.ni_image=(NetworkImageView)convertView.findViewById(R.id.ni_image);
			// The default image is shown while the avatar loads or when avatar is empty.
			holdView.ni_image.setDefaultImageResId(R.drawable.default_image);
			holdView.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
			holdView.tv_workNum=(TextView)convertView.findViewById(R.id.tv_workNum);
			holdView.tv_phone=(TextView)convertView.findViewById(R.id.tv_phone);
			convertView.setTag(holdView);
		}else{
			holdView=(HoldView)convertView.getTag();
		}
		JSONObject obj=getItem(position);
		holdView.ni_image.setImageUrl(obj.optString("avatar"), new ImageLoader(queue, LruImageCache.instance()));
		holdView.tv_name.setText(obj.optString("name"));
		holdView.tv_phone.setText(obj.optString("phone"));
		// workNum is wrapped in the fixed text, so workNum 3 shows 作品3个 and a missing value shows
		// 作品个.
		holdView.tv_workNum.setText("作品"+obj.optString("workNum")+"个");
		// commentScore is rounded to the nearest whole star, so 3.5 gives 4 and 3.4 gives 3. A
		// missing score is NaN, which Math.round turns into 0.
		MainActivity.setStar(holdView.ll_start, activity, (int)Math.round(obj.optDouble("commentScore")));
		return convertView;
	}

	private class HoldView{
		private LinearLayout ll_start;
		private NetworkImageView ni_image;
		private TextView tv_name,tv_workNum,tv_phone;
	}
}
