/*
 * Loads appointments from the server page by page and feeds them to a LineConsumeAdapter shown
 * through AppointmentView. init stores the view and queue, then requests page 1. The first
 * response after init or after a status change creates the adapter; later responses append their
 * rows to it. The scroll callbacks record the last visible position and request the next page when
 * the list stops at its end while fewer rows than the server's total are shown.
 */
package com.galtedex.service;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.AbsListView.OnScrollListener;

import com.android.volley.RequestQueue;
import com.beltevan.Prompt;
import com.beltevan.bll.Constants;
import com.beltevan.yunhao.social.ResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galtedex.HttpclientUtil;
import com.galtedex.adapter.LineConsumeAdapter;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONArray;
import org.json.JSONObject;

@EBean
public class AppointmentService {

	@RootContext
	Activity activity;
	private AppointmentView appointmentView;
	private RequestQueue queue;
	private JSONObject pager;
	private JSONArray array;
	private int currentPageNo;
	private LineConsumeAdapter adapter;
	private int lastVisibleIndex;
	private String status;

	public void init(AppointmentView appointmentView, RequestQueue queue) {
		this.appointmentView = appointmentView;
		this.queue = queue;
		findPage(1, null,false);
	}

	public void findPage(int pageNo, String status,boolean updateStatus) {
		Prompt.showLoading(activity, "正在获取数据");
		// An empty status keeps the filter from the previous call, so paging stays on the same
		// filter.
		if (!TextUtils.isEmpty(status)) {
			// "no" clears the status filter
			this.status = status.equals("no") ? null : status;
		}
		currentPageNo = pageNo;
		RequestParams params = new RequestParams();
		params.put("p", pageNo);
		if (!TextUtils.isEmpty(this.status)) {
			params.put("status", this.status);
		}
		// With no adapter, the next response builds a fresh one instead of appending, so a filter
		// change replaces the list rather than extending it.
		if(updateStatus){
			adapter = null;
		}	
		HttpclientUtil.post(Constants.URL_FINDAPPOINTMENTS, params,
				new AppointmentResponse(activity));
	}

	private class AppointmentResponse extends ResponseHandler {
		public AppointmentResponse(Context context) {
			super(context);
		}

		@Override
		public void successMethod(JSONObject response) {
			pager = response.optJSONObject("pager");
			array = response.optJSONArray("list");
			if (adapter == null) {
				adapter = new LineConsumeAdapter(activity, array, queue,
						AppointmentService.this);
				appointmentView.setAdapter(adapter);
			} else {
				adapter.append(array);
			}
		}
	}

	/**
	 * Relies on an earlier response, because adapter and pager are only set in successMethod.
	 */
	public void ScrollStateChanged(int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == adapter.getCount()) {
			if (lastVisibleIndex != pager.optInt("total")) {
				findPage(currentPageNo + 1, status,false);
			}

		}
	}

	public void scroll(int firstVisibleItem, int visibleItemCount) {
		// This sum equals the adapter's count when the last row is on screen, e.g. first 10 plus
		// 10 visible gives 20 for 20 rows.
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}
}
