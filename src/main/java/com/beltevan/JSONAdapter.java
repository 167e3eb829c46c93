package com.beltevan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows of a JSONArray: each row's value under from[i] goes into the TextView to[i].
 */
public class JSONAdapter extends BaseAdapter {
	private Context context;
	private JSONArray array;
	private int layout;
	private String[] from;
	private int[] to;

	public JSONAdapter(Context context, JSONArray array, int layout, String[] from, int[] to) {
		this.context = context;
		this.array = array;
		this.layout = layout;
		this.from = from;
		this.to = to;
	}

	@Override
	public int getCount() {
		return array.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return array.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		JSONObject row = getItem(position);
		for (int i = 0; i < to.length; i++) {
			((TextView) convertView.findViewById(to[i])).setText(row.optString(from[i]));
		}
		return convertView;
	}
}
