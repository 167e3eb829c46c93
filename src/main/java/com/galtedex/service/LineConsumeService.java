/*
 * Pages through bills, optionally filtered by status, into one list adapter. setIfe must run
 * first. findPage remembers the status and page, so scrolling asks for the following page with the
 * same filter. Each reply stores the pager and either builds a new adapter for the view or appends
 * to the current one.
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
import org.json.JSONObject;

@EBean
public class LineConsumeService {

	@RootContext
	Activity activity;
	private LineConsumeView ife;
	private RequestQueue queue;
	private JSONObject pager;
	/**
	 * The page last asked for, not the last one received.
	 */
	private int currentPageNo;
	private LineConsumeAdapter adapter;
	private int lastVisibleIndex;
	private String status;

	public void setIfe(LineConsumeView ife, RequestQueue queue) {
		this.ife = ife;
		this.queue = queue;
	}

	/**
	 * A null status means all bills. replace drops the adapter so the reply replaces the list.
	 */
	public void findPage(int pageNo, String status, boolean replace) {
		Prompt.showLoading(activity, "正在获取数据");
		this.status = status;
		currentPageNo = pageNo;
		RequestParams params = new RequestParams();
		params.put("p", pageNo);
		params.put("fillItems", true);
		if (!TextUtils.isEmpty(status)) {
			params.put("status", status);
		}
		// Until the reply arrives adapter stays null, so ScrollStateChanged asks for nothing in
		// the meantime.
		if (replace) {
			adapter = null;
		}
		HttpclientUtil.post(Constants.URL_FINDBILLS, params, new BillResponse(
				activity));
	}

	private class BillResponse extends ResponseHandler {
		public BillResponse(Context context) {
			super(context);
		}

		@Override
		public void successMethod(JSONObject response) {
			pager = response.optJSONObject("pager");
			if (adapter == null) {
				adapter = new LineConsumeAdapter(activity,
						response.optJSONArray("list"), queue,
						LineConsumeService.this);
				ife.setAdapter(adapter);
			} else {
				adapter.append(response.optJSONArray("list"));
			}
		}
	}

	public void ScrollStateChanged(int scrollState) {
		// For example, with 20 bills loaded, a total of 35 and rows 15 to 19 visible at rest, the
		// index is 20 and page currentPageNo + 1 is requested.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && adapter != null
				&& lastVisibleIndex == adapter.getCount()
				&& lastVisibleIndex != pager.optInt("total")) {
			findPage(currentPageNo + 1, status, false);
		}
	}

	public void scroll(int firstVisibleItem, int visibleItemCount) {
		// There is no header here, so the index counts rows directly.
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}
}
