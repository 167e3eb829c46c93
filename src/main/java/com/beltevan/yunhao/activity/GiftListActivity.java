/*
 * Lists the prizes of a shop's envelope draw from the JSON array string in the "list" extra. For
 * each entry it adds a divider image followed by a text row. A SELF_DEFINED entry shows its
 * content and any other type shows its targetName. The back icon closes the screen.
 */
package com.beltevan.yunhao.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtedex.R;
import com.galtedex.Util;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;

@EActivity(R.layout.activity_gift_list)
public class GiftListActivity extends BaseActivity {
	
	@ViewById
	LinearLayout ll_content;
	
	@Extra("list")
	String list;
	
	@AfterViews
	public void init(){
		Util.getInstance().setHeadView(this, "店铺提供的红包");
		JSONArray array = null;
		try {
			array = new JSONArray(list);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Rows are added in array order, each as a divider then a text view, so n gifts add 2n
		// views to ll_content.
		for (int i = 0; i < array.length(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.gift_line));
			ll_content.addView(imageView);
		
			TextView textView = (TextView) getLayoutInflater().inflate(R.layout.activity_gift_list_textview,null);
			if (array.optJSONObject(i).optString("type").equals("SELF_DEFINED")) {
				textView.setText(array.optJSONObject(i).optString("content"));
			} else {
				textView.setText(array.optJSONObject(i).optString("targetName"));
			}
			ll_content.addView(textView);
		}
		
	}
	@Click(R.id.iv_back)
	public void myClick(View v) {
		finish();
	}
}
