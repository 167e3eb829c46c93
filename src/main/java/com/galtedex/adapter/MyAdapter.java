/*
 * Adapts a JSONArray for a list: subclasses build each row view, and the base class answers count,
 * items and ids from the array. refresh, append and removeArray each put another array in place
 * and tell the list to redraw.
 */
package com.galtedex.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galtedex.Util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A list adapter over the rows of a JSONArray; subclasses build each row in view().
 */
public abstract class MyAdapter extends BaseAdapter {
	protected Activity activity;
	protected JSONArray array;

	public MyAdapter(Activity activity, JSONArray array) {
		this.activity = activity;
		this.array = array;
	}

	protected abstract View view(int position, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		// A null array counts as empty, so an adapter built before any data arrives shows no rows.
		return array == null ? 0 : array.length();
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
		return view(position, convertView, parent);
	}

	public JSONArray getArray() {
		return array;
	}

	public void refresh(JSONArray array) {
		this.array = array;
		notifyDataSetChanged();
	}

	public void append(JSONArray more) {
		// pushArray builds a new array and skips a null side, so appending to a null array gives
		// just the new rows.
		array = Util.getInstance().pushArray(array, more);
		notifyDataSetChanged();
	}

	public void removeArray(int position) {
		array = Util.getInstance().removeArray(array, position);
		notifyDataSetChanged();
	}
}
