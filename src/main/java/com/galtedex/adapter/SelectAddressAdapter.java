/*
 * Lists address entries as plain text, showing fullName while type is 1 and name for any other
 * type; refresh swaps in a new array and type, then redraws.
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

public class SelectAddressAdapter extends MyAdapter {
	private int type=1;

	public SelectAddressAdapter(Activity activity, JSONArray array) {
		super(activity, array);
	}

	@Override
	protected View view(int position, View v, ViewGroup parent) {
		if(v==null){
			// The root of the inflated layout is cast to TextView, so it must be one.
			v=LayoutInflater.from(activity).inflate(R.layout.activity_selectaddress_item, null);
		}
		JSONObject obj=getItem(position);
		if(type==1){
			((TextView)v).setText(obj.optString("fullName"));
		}else {
			((TextView)v).setText(obj.optString("name"));
		}
		
		return v;
	}
	
	public void refresh(JSONArray array,int type){
		this.type=type;
		this.array=array;
		notifyDataSetChanged();
	}

}
