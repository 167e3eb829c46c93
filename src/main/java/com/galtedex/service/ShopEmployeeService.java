/*
 * Loads a shop's employee list and, lazily, its paged works grid, handing adapters to the view and
 * opening detail screens on item taps. init must run first: it stores the view and queue and picks
 * the shop id, which the works requests reuse as orgId. The works grid is fetched only the first
 * time visibleWorks finds no adapter. Later pages come from the scroll callbacks and are appended
 * to the same adapter.
 */
package com.galtedex.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.AbsListView.OnScrollListener;

import com.android.volley.RequestQueue;
import com.beltevan.DemoApplication;
import com.beltevan.Prompt;
import com.beltevan.bll.Constants;
import com.beltevan.yunhao.activity.EmployeeDetailActivity_;
import com.beltevan.yunhao.activity.WorksDetailActivity_;
import com.beltevan.yunhao.social.ResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galtedex.HttpclientUtil;
import com.galtedex.adapter.EmployeeAdapter;
import com.galtedex.adapter.EmployeeGridAdapter;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

@EBean
public class ShopEmployeeService {
	private EmployeeAdapter employeeAdapter;
	private EmployeeGridAdapter worksAdapter;
	@RootContext
	Activity activity;
	private ShopEmployeeView ife;
	private RequestQueue queue;
	private int pageSize = 10;
	private String shopId;
	private int worksPageNo;
	private JSONObject worksPager;
	private int workslastVisibleIndex;

	//初始化界面
	public void init(ShopEmployeeView ife,RequestQueue queue) {
		Prompt.showLoading(activity,"正在获取店铺员工...");
		this.ife = ife;
		this.queue = queue;
		// The intent extra id wins; without it the logged-in user's shop is shown.
		shopId = activity.getIntent().getStringExtra("id") != null ? activity.getIntent().getStringExtra("id") : DemoApplication.loginUser.getShopId();
		RequestParams params = new RequestParams();
		params.put("shopId", shopId);
		HttpclientUtil.post(Constants.URL_FINDEMPLOYEES, params, new employeeHandler(activity));
	}

	private class employeeHandler extends ResponseHandler {

		public employeeHandler(Context context) {
			super(context);
		}

		@Override
		public void successMethod(JSONObject jsonObject) {
			employeeAdapter = new EmployeeAdapter(activity, jsonObject
					.optJSONArray("list"), queue);
			ife.setEmployeeList(employeeAdapter);
		}

	}

	public void employeeDetail(int position) {
		JSONObject obj = employeeAdapter.getItem(position);
		Intent intent = new Intent(activity, EmployeeDetailActivity_.class);
		// The employee's whole JSON record travels as a string, while worksDetail passes only the
		// work id.
		intent.putExtra("data", obj.toString());
		activity.startActivity(intent);
	}

	public void worksDetail(int position) {
		Intent intent = new Intent(activity, WorksDetailActivity_.class);
		intent.putExtra("id", worksAdapter.getItem(position).optString("id"));
		activity.startActivity(intent);
	}

	public void visibleWorks() {
		if (worksAdapter == null) {
			findWorksPage();
		}
	}

	private void findWorksPage() {
		Prompt.showLoading(activity,"正在获取作品...");
		// Page numbers start at 1 and then step by one: 0 becomes 1, then 2, and so on.
		worksPageNo = worksPageNo == 0 ? 1 : worksPageNo + 1;
		RequestParams params = new RequestParams();
		params.put("orgId", shopId);
		params.put("pageSize", pageSize);
		params.put("p", worksPageNo);
		HttpclientUtil.post(Constants.URL_FINDEMPWORKS, params,
				new worksHandler(activity));
	}

	private class worksHandler extends ResponseHandler {

		public worksHandler(Context context) {
			super(context);
		}

		@Override
		public void successMethod(JSONObject jsonObject) {
			// The latest pager is kept so worksScrollChanged can compare against its total.
			worksPager = jsonObject.optJSONObject("pager");
			// The first page creates and installs the adapter; later pages append to it.
			if (worksAdapter == null) {
				worksAdapter = new EmployeeGridAdapter(activity, jsonObject
						.optJSONArray("list"), queue);
				ife.setWorksAdapter(worksAdapter);
			} else {
				worksAdapter.append(jsonObject.optJSONArray("list"));
			}
		}
	}

	public void worksScrollChanged(int scrollState) {
		// Needs a first works page to have loaded, since it reads both worksAdapter and
		// worksPager.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& workslastVisibleIndex == worksAdapter.getCount()
				&& (workslastVisibleIndex != worksPager.optInt("total"))) {
			findWorksPage();
		}
	}

	public void worksScroll(int firstVisibleItem, int visibleItemCount) {
		// No minus one here: first 0 with 10 visible gives 10, which equals an adapter count of 10
		// once the end is reached.
		workslastVisibleIndex = firstVisibleItem + visibleItemCount;
	}
}
