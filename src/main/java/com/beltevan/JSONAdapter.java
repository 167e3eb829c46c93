/*
 * Fills one inflated row per JSONObject: for each index i, the string under from[i] goes into the
 * TextView with id to[i]. The activity and getItem come from MyAdapter.
 */
package com.beltevan;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtedex.adapter.MyAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows of a JSONArray: each row's value under from[i] goes into the TextView to[i].
 */
public class JSONAdapter extends MyAdapter {
	private int layout;
	private String[] from;
	private int[] to;

	public JSONAdapter(Activity activity, JSONArray array, int layout, String[] from, int[] to) {
		super(activity, array);
		this.layout = layout;
		this.from = from;
		this.to = to;
	}

	@Override
	protected View view(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(layout, parent, false);
		}
		JSONObject row = getItem(position);
		// The loop runs over to, so from must hold at least as many keys; a missing key yields an
		// empty string, which also clears text left in a recycled row.
		for (int i = 0; i < to.length; i++) {
			((TextView) convertView.findViewById(to[i])).setText(row.optString(from[i]));
		}
		return convertView;
	}
}
