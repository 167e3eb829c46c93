/*
 * Shows an employee's profile header above a grid and fills that header either from a JSON string
 * in the "data" extra or through EmployeeDetailService, which receives this activity as its view.
 * The service returns the grid adapter through setAdapter and can call setData. Scroll events and
 * item clicks are forwarded to the service. The header views are inflated and bound in init before
 * the service is started, so setData has its fields ready.
 */
package com.beltevan.yunhao.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ImageLoader;
import com.android.volley.NetworkImageView;
import com.beltevan.LruImageCache;
import com.galtedex.HeaderGridView;
import com.galtedex.R;
import com.galtedex.Util;
import com.galtedex.adapter.EmployeeGridAdapter;
import com.galtedex.service.EmployeeDetailService;
import com.galtedex.service.EmployeeDetailView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_employeedetail)
public class EmployeeDetailActivity extends BaseActivity implements
		EmployeeDetailView, View.OnClickListener, AbsListView.OnScrollListener {

	@ViewById
	HeaderGridView gv_list;

	@Bean
	EmployeeDetailService service;

	@Extra("id")
	String id;
	@Extra("data")
	String data;

	private TextView tv_empDetail;
	private NetworkImageView ni_image;
	private TextView tv_name;
	private LinearLayout ll_start;
	private TextView tv_workNum;
	private TextView tv_phone;

	@AfterViews
	public void init() {
		gv_list.setOnScrollListener(this);

		// The header is one inflated item layout. Its detail link is made visible here, and a
		// click on it goes to service.toDetail with whatever id holds at that moment.
		View head = getLayoutInflater().inflate(R.layout.shopemployee_item,
				null);
		tv_empDetail = (TextView) head.findViewById(R.id.tv_empDetail);
		tv_empDetail.setVisibility(View.VISIBLE);
		tv_empDetail.setOnClickListener(this);

		ni_image = (NetworkImageView) head.findViewById(R.id.ni_image);
		tv_name = (TextView) head.findViewById(R.id.tv_name);
		ll_start = (LinearLayout) head.findViewById(R.id.ll_start);

		tv_workNum = (TextView) head.findViewById(R.id.tv_workNum);
		tv_phone = (TextView) head.findViewById(R.id.tv_phone);

		gv_list.addHeaderView(head);

		// With a data extra, id is replaced by the JSON's id and the header is filled at once, so
		// the service gets false as its last argument. Without the extra, the service gets the
		// "id" extra and true.
		if (!TextUtils.isEmpty(data)) {
			JSONObject obj = null;
			try {
				obj = new JSONObject(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			id = obj.optString("id");
			setData(obj);
			service.init(this, queue, id, false);
		} else {
			service.init(this, queue, id, true);
		}

	}

	@ItemClick
	public void gv_listItemClicked(int position) {
		// Position 0 is the header and is ignored. Other positions are shifted down by two before
		// reaching the service, so position 3 becomes index 1.
		if (position != 0)
			service.toWorks(position - 2);
	}

	@Override
	public void setAdapter(EmployeeGridAdapter adapter) {
		gv_list.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		service.toDetail(id);
	}

	@Override
	public void setData(JSONObject obj) {
		Util.getInstance().setHeadView(this,
				obj.optString("name"));
	
		// The score is rounded to a whole star count, so 3.5 gives 4 and 3.4 gives 3. A missing
		// score makes optDouble return NaN, which Math.round turns into 0 stars.
		MainActivity.setStar(ll_start, this,
				(int) Math.round(obj.optDouble("commentScore")));

		ni_image.setDefaultImageResId(R.drawable.default_image);
		// A new ImageLoader over the shared queue and LruImageCache is built on each call. The
		// default drawable is shown until the avatar arrives.
		ni_image.setImageUrl(obj.optString("avatar"), new ImageLoader(queue,
				LruImageCache.instance()));

		tv_name.setText(obj.optString("name"));
		tv_workNum.setText("作品" + obj.optString("workNum") + "个");
		tv_phone.setText(obj.optString("phone"));
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		service.scroll(firstVisibleItem, visibleItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		service.scrollChanged(scrollState);
	}

}
