/*
 * Renders each JSON entry as a single TextView showing its "name". The background is white when
 * "isChecked" is true and transparent otherwise, and rows are inflated once and then reused
 * through convertView.
 */
package com.galtedex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtedex.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class WareTypeAdapter extends MyAdapter {

	public WareTypeAdapter(Activity activity, JSONArray jsonArray) {
		super(activity, jsonArray);
	}

	@Override
	protected View view(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The inflated layout's root is cast directly to TextView below, so that layout must
			// be a single TextView.
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.activity_shopservice_type, null);
		}
		JSONObject data = getItem(position);
		((TextView) convertView).setText(data.optString("name"));
		// A missing "isChecked" key counts as false.
		if (data.optBoolean("isChecked",false)) {
			convertView.setBackgroundResource(R.color.white);
		}else{
			convertView.setBackgroundResource(R.color.transparent);
		}
		return convertView;
	}

}
