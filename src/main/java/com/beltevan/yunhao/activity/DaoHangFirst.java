/*
 * Shows the shop from the "data" extra with its raw coordinates, and its distance from the last
 * position LocationBLL stored in DemoApplication.
 */
package com.beltevan.yunhao.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.beltevan.DemoApplication;
import com.beltevan.JSON;
import com.beltevan.bll.AMapUtil;
import com.galtedex.R;
import com.galtedex.Util;

import org.json.JSONObject;

/**
 * Where the shop of the "data" extra is, and how far it is from the located position.
 */
public class DaoHangFirst extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daohang);
		Util.getInstance().setHeadView(this, "导航");
		JSONObject shop = new JSON().parse(getIntent().getStringExtra("data"));
		String lat = shop.optString("latitude"), lng = shop.optString("longitude");
		((TextView) findViewById(R.id.tv_name)).setText(shop.optString("name"));
		((TextView) findViewById(R.id.tv_address)).setText(shop.optString("address"));
		((TextView) findViewById(R.id.tv_location)).setText("纬度 " + lat + "，经度 " + lng);
		String distance = "未能获取您的位置";
		// An empty geoLat or geoLng means no fix yet, so the fallback text stays. The shop's
		// coordinates come from optString, so a missing or non-numeric latitude or longitude makes
		// Double.valueOf throw NumberFormatException here.
		if (!DemoApplication.geoLat.isEmpty() && !DemoApplication.geoLng.isEmpty()) {
			distance = "距您 " + AMapUtil.getDistance(
					new LatLng(Double.valueOf(DemoApplication.geoLat), Double.valueOf(DemoApplication.geoLng)),
					new LatLng(Double.valueOf(lat), Double.valueOf(lng)));
		}
		((TextView) findViewById(R.id.tv_distance)).setText(distance);
	}
}
