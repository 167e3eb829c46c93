/*
 * Shows a list of comments, each with an avatar, author name, date, text and star score. view
 * inflates the shop-detail comment layout, hides its ll_btn block and fills the fields from each
 * JSON item. Avatars load through a new Volley ImageLoader built over the given queue and the
 * shared LruImageCache, and stars are drawn by MainActivity.setStar.
 */
package com.galtedex.adapter;

import android.app.Activity;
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

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppointmentCommentAdapter extends MyAdapter{
	private RequestQueue queue;
	/**
	 * One formatter is shared by every row, and it drops the time of day.
	 */
	private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
	public AppointmentCommentAdapter(Activity context, JSONArray array,RequestQueue queue) {
		super(context, array);
		this.queue=queue;
	}

	@Override
	protected View view(int position, View convertView, ViewGroup parent) {
		AppointmentCommentAdapter.HoldView holdView;
		if(convertView==null){
			holdView=new HoldView();
			convertView=activity.getLayoutInflater().inflate(R.layout.activity_shopdetail_comment, null);
			holdView.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
			holdView.tv_date=(TextView)convertView.findViewById(R.id.tv_date);
			holdView.tv_content=(TextView)convertView.findViewById(R.id.tv_content);
			((LinearLayout)convertView.findViewById(R.id.ll_btn)).setVisibility(View.GONE);
			holdView.ll_star=(LinearLayout)convertView.findViewById(R.id.ll_star);
			holdView.ni_avatar=(NetworkImageView)convertView.findViewById(R.id.ni_avatar);
			// The avatar is drawn round, and gelogo is shown until the image loads or when there
			// is no URL.
			holdView.ni_avatar.setRound(true);
			holdView.ni_avatar.setDefaultImageResId(R.drawable.gelogo);
			convertView.setTag(holdView);
		}else{
			holdView=(AppointmentCommentAdapter.HoldView)convertView.getTag();
		}
		JSONObject obj=getItem(position);
		holdView.ni_avatar.setImageUrl(obj.optString("avatar"), new ImageLoader(queue, LruImageCache.instance()));
		holdView.tv_name.setText(obj.optString("creatorName"));
		holdView.tv_content.setText(obj.optString("content"));
		// createTime is read as epoch milliseconds; a missing value gives 0, which formats as the
		// epoch date in the device's time zone.
		holdView.tv_date.setText(dateFormat.format(new Date(obj.optLong("createTime"))));
		// score is passed as an int, and a missing score becomes 0.
		MainActivity.setStar(holdView.ll_star, activity, obj.optInt("score"));
		return convertView;
	}
	private class HoldView{
		NetworkImageView ni_avatar;
		TextView tv_name;
		TextView tv_date;
		TextView tv_content;
		LinearLayout ll_star;
	}
}
