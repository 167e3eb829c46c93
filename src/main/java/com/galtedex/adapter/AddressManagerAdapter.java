/*
 * Renders a JSON array of delivery addresses as list rows and highlights the row whose id matches
 * the addressId given at construction. view reuses rows through a HoldView tag, fills in the name,
 * address and phone, and attaches a MyClick to the edit icon. That click opens
 * AddAndUpdateAddressActivity_ with the row's JSON and waits for a result with request code 1.
 */
package com.galtedex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevan.yunhao.activity.AddAndUpdateAddressActivity_;
import com.galtedex.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressManagerAdapter extends MyAdapter {
	/**
	 * This is the id of the address to highlight; when it is null, no row is highlighted.
	 */
	private String addressId;
	public AddressManagerAdapter(Activity context, JSONArray array,
			String addressId) {
		super(context, array);
		this.addressId = addressId;
	}

	@Override
	protected View view(int position, View convertView, ViewGroup parent) {
		HoldView hold;
		// Only a new row inflates the layout and looks up its views; a recycled row takes them
		// from its tag.
		if (convertView == null) {
			hold = new HoldView();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.activity_addressmanager_item, null);
			hold.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			hold.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			hold.tv_phoneNo = (TextView) convertView
					.findViewById(R.id.tv_phoneNo);
			hold.iv_editor = (ImageView) convertView
					.findViewById(R.id.iv_editor);
			hold.ll_address=(LinearLayout)convertView.findViewById(R.id.ll_address);
			convertView.setTag(hold);
		} else {
			hold = (HoldView) convertView.getTag();
		}
		JSONObject obj = getItem(position);
		hold.tv_name.setText(obj.optString("receiverName"));
		// Spaces are removed from the district name before the street address is appended, so "A
		// B" followed by "C" shows as "ABC".
		hold.tv_address.setText(obj.optString("receiverDistrictName").replaceAll(" ", "")
				+ obj.optString("receiverAddress"));
		hold.tv_phoneNo.setText(obj.optString("receiverPhone"));
		//修改按钮
		hold.iv_editor.setOnClickListener(new MyClick(position));
		// Both branches set a background, so a recycled row never keeps the highlight of the
		// address it showed before.
		if(addressId!=null&&addressId.equals(obj.optString("id"))){
			hold.ll_address.setBackgroundResource(R.color.home_green);
		}else{
			hold.ll_address.setBackgroundResource(R.color.white);
		}
		return convertView;
	}
	
	private class HoldView{
		private TextView tv_name;
		private TextView tv_address;
		private TextView tv_phoneNo;
		private ImageView iv_editor;
		private LinearLayout ll_address;
	}
	
	/**
	 * Keeps the row position, so a click sends the address at that position as a JSON string in
	 * the "data" extra.
	 */
	private class MyClick implements View.OnClickListener{
		private int position;
		private MyClick(int position){
			this.position=position;
		}
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(activity, AddAndUpdateAddressActivity_.class);
			intent.putExtra("data", getItem(position).toString());
			activity.startActivityForResult(intent,1);
		}
		
	}
}
