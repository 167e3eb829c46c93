/*
 * Lists customer comments for one employee work record, given by the empWorkId extra, page by
 * page. The first page loads after the views are bound. When scrolling stops with the last loaded
 * row visible, the next page is requested. Each response stores the server's pager object and
 * either creates the adapter or appends to it.
 */
package com.beltevan.yunhao.activity;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

import com.beltevan.Prompt;
import com.beltevan.bll.Constants;
import com.beltevan.yunhao.social.ResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galtedex.HttpclientUtil;
import com.galtedex.R;
import com.galtedex.Util;
import com.galtedex.adapter.AppointmentCommentAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_employee_comment)
public class EmployeeCommentActivity extends BaseActivity implements AbsListView.OnScrollListener {

	/**
	 * Last "pager" object from the server; its "total" tells when every comment is loaded.
	 */
	private JSONObject pager;

	private AppointmentCommentAdapter adapter;

	@ViewById
	ListView lv_list;

	@Extra
	String empWorkId;

	/**
	 * Number of the most recently requested page; it is set when the request is sent, so the next
	 * scroll asks for the one after it.
	 */
	private int pageNo;

	/**
	 * Set by onScroll to the position just past the last visible row.
	 */
	private int lastVisibleIndex;

	@AfterViews
	public void init(){
		Util.getInstance().setHeadView(this, "顾客评论");
		lv_list.setOnScrollListener(this);
		findPage(1);
	}

	private void findPage(int pageNo) {
		
		Prompt.showLoading(this, "正在获取评论...");
		this.pageNo = pageNo;
		RequestParams params = new RequestParams();
		params.put("p", pageNo);
		params.put("empWorkId", empWorkId);
		HttpclientUtil.post(Constants.URL_FINDEMPWORKCOMMENTS, params, new CommentResponse(this));
	}



	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: 20 rows loaded, total 45, bottom row visible gives 20 == 20 and 20 != 45, so
		// page 2 is fetched; once all 45 rows are loaded, the total matches and paging stops.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == adapter.getCount()
				&& lastVisibleIndex != pager.optInt("total")) {
			findPage(pageNo + 1);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}

	private class CommentResponse extends ResponseHandler{

		public CommentResponse(Context context) {
			super(context);
		}

		@Override
		public void successMethod(JSONObject jsonObject) {
			pager = jsonObject.optJSONObject("pager");
			// The first response builds the adapter; later pages are appended to it.
			if(adapter == null) {
				adapter = new AppointmentCommentAdapter(EmployeeCommentActivity.this,jsonObject.optJSONArray("list"), queue);
				lv_list.setAdapter(adapter);	
			}else {
				adapter.append(jsonObject.optJSONArray("list"));
			}

		}
	}

}
