/*
 * Shows an employee's works as grid cells, each a rounded picture with a name under it. view
 * inflates the cell layout only for new cells and keeps the cell's views in a HoldView tag. On
 * every bind it sets the picture URL through a new Volley ImageLoader built over the given queue
 * and the shared LruImageCache.
 */
package com.galtedex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.ImageLoader;
import com.android.volley.NetworkImageView;
import com.android.volley.RequestQueue;
import com.beltevan.LruImageCache;
import com.galtedex.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 职员作品GRIDADAPTER
 * @className EmployeeGridAdapter
 */
public class EmployeeGridAdapter extends MyAdapter {
	private RequestQueue queue;
	public EmployeeGridAdapter(Activity context, JSONArray array, RequestQueue queue) {
		super(context, array);
		this.queue=queue;
	}

	@Override
	protected View view(int position, View convertView, ViewGroup parent) {
		HoldView holdView;
		if(null==convertView){
			holdView=new HoldView();
			convertView=LayoutInflater.from(activity).inflate(R.layout.activity_employee_works_item, null);
			holdView.ni_iamge=(NetworkImageView)convertView.findViewById(R.id.ni_image);
			// This placeholder is shown until the picture loads or when no URL is given.
			holdView.ni_iamge.setDefaultImageResId(R.drawable.default_image);
			holdView.ni_iamge.setRound(true);
			holdView.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
			convertView.setTag(holdView);
		}else{
			holdView=(HoldView)convertView.getTag();
		}
		JSONObject obj=getItem(position);
		// The picture and name come from the item at this position, and missing fields give empty
		// strings.
		holdView.ni_iamge.setImageUrl(obj.optString("picture"), new ImageLoader(queue, LruImageCache.instance()));
		holdView.tv_name.setText(obj.optString("name"));
		return convertView;
	}


	private class HoldView{
		private NetworkImageView ni_iamge;
		private TextView tv_name;
	}
}
