/*
 * Shows one employee and pages through their works in a grid. init must run first: it stores the
 * view, queue and employee id, can ask for the employee row, and asks for the first works page.
 * Each works reply stores the pager; the first reply builds the adapter and hands it to the view,
 * and later replies append to it. The view reports scroll positions through scroll and
 * scrollChanged, which ask for the next page once the last loaded work is visible.
 */
package com.galtedex.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.AbsListView.OnScrollListener;

import com.android.volley.RequestQueue;
import com.beltevan.Prompt;
import com.beltevan.bll.Constants;
import com.beltevan.yunhao.activity.DetailInfoActivity;
import com.beltevan.yunhao.activity.WorksDetailActivity_;
import com.beltevan.yunhao.social.ResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galtedex.HttpclientUtil;
import com.galtedex.PushType;
import com.galtedex.adapter.EmployeeGridAdapter;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

@EBean
public class EmployeeDetailService {
	@RootContext
	Activity activity;
	private EmployeeDetailView ife;
	private RequestQueue queue;
	private String employeeId;
	private EmployeeGridAdapter adapter;
	private JSONObject pager;
	/**
	 * Starts at 0 and is raised before each request, so the first request sends p=1.
	 */
	private int pageNo;
	private int lastVisibleIndex;

	public void init(EmployeeDetailView ife, RequestQueue queue,
			String employeeId, boolean loadEmployee) {
		this.ife = ife;
		this.queue = queue;
		this.employeeId = employeeId;
		if (loadEmployee) {
			RequestParams params = new RequestParams();
			params.put("id", employeeId);
			HttpclientUtil.post(Constants.URL_FINDEMPLOYEEBYID, params,
					new employeeHandler(activity));
		}
		findWorksPage();
	}

	private class employeeHandler extends ResponseHandler {
		public employeeHandler(Context context) {
			super(context);
		}

		@Override
		public void successMethod(JSONObject jsonObject) {
			// The reply's list holds the employee as its first row.
			ife.setData(jsonObject.optJSONArray("list").optJSONObject(0));
		}
	}

	private void findWorksPage() {
		Prompt.showLoading(activity, "正在获取作品...");
		pageNo++;
		RequestParams params = new RequestParams();
		params.put("empId", employeeId);
		params.put("pageSize", 10);
		params.put("p", pageNo);
		HttpclientUtil.post(Constants.URL_FINDEMPWORKS, params,
				new worksHandler(activity));
	}

	private class worksHandler extends ResponseHandler {
		public worksHandler(Context context) {
			super(context);
		}

		@Override
		public void successMethod(JSONObject jsonObject) {
			// Stored on every reply; scrollChanged compares against its total.
			pager = jsonObject.optJSONObject("pager");
			if (adapter == null) {
				adapter = new EmployeeGridAdapter(activity,
						jsonObject.optJSONArray("list"), queue);
				ife.setAdapter(adapter);
			} else {
				adapter.append(jsonObject.optJSONArray("list"));
			}
		}
	}

	public void toWorks(int index) {
		// The header row takes two grid positions, so its filler cell gives -1.
		if (index < 0)
			return;
		Intent intent = new Intent(activity, WorksDetailActivity_.class);
		intent.putExtra("id", adapter.getItem(index).optString("id"));
		activity.startActivity(intent);
	}

	public void toDetail(String employeeId) {
		Intent intent = new Intent(activity, DetailInfoActivity.class);
		intent.putExtra("id", employeeId);
		intent.putExtra("type", PushType.EMPLOYEE.getValue());
		activity.startActivity(intent);
	}

	public void scrollChanged(int scrollState) {
		// adapter is only set in worksHandler, just after pager is read from the same reply. For
		// example, with 20 works loaded, a total of 23 and a last visible index of 20 at rest,
		// page 3 is requested.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && adapter != null
				&& lastVisibleIndex == adapter.getCount()
				&& lastVisibleIndex != pager.optInt("total")) {
			findWorksPage();
		}
	}

	/**
	 * For example, a first visible item of 6 with 16 visible gives 20.
	 */
	public void scroll(int firstVisibleItem, int visibleItemCount) {
		// Minus the two header cells.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 2;
	}
}
