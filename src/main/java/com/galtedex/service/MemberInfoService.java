/*
 * Loads a member's profile and blog posts by phone, pages the posts five at a time, and sends
 * friend requests. setIfe must run first. Blog replies are gathered in blogs, which restarts at
 * page 1 and grows with later pages; the view gets the whole gathered array each time. The view
 * reports scroll positions, and scrollStateChanged asks for the next page when the last loaded
 * post is visible and more remain.
 */
package com.galtedex.service;

import android.app.Activity;
import android.content.Context;
import android.widget.AbsListView.OnScrollListener;

import com.beltevan.Prompt;
import com.beltevan.bll.Constants;
import com.beltevan.yunhao.social.ResponseHandler;
import com.beltevan.yunhao.social.ResponseHandlerNotClose;
import com.loopj.android.http.RequestParams;
import com.galtedex.HttpclientUtil;
import com.galtedex.Util;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONArray;
import org.json.JSONObject;

@EBean
public class MemberInfoService {
	@RootContext
	Activity activity;
	private MemberInfoView ife;
	/**
	 * Starts empty and is replaced, not changed in place, on each blog reply.
	 */
	private JSONArray blogs = new JSONArray();
	private JSONObject pager;
	private int currentPageNo;
	private int lastVisibleIndex;

	public void setIfe(MemberInfoView ife) {
		this.ife = ife;
	}

	/**
	 * closeNow false leaves the loading prompt to the profile reply, which shares it.
	 */
	public void findBlogByPhone(String phone, int pageNo, boolean closeNow) {
		Prompt.showLoading(activity, "正在获取数据");
		currentPageNo = pageNo;
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("p", pageNo);
		params.put("pageSize", 5);
		HttpclientUtil.post(Constants.URL_FINDBLOGBYPHONE, params,
				new BlogResponse(activity, closeNow));
	}

	private class BlogResponse extends ResponseHandlerNotClose {
		private boolean closeNow;

		public BlogResponse(Context context, boolean closeNow) {
			super(context);
			this.closeNow = closeNow;
		}

		@Override
		public void method(JSONObject jsonObject) {
			if (closeNow) {
				Prompt.hideLoading();
			}
			// A failed reply leaves pager and blogs as they were.
			if (!jsonObject.optBoolean("success")) {
				failure(jsonObject);
				return;
			}
			pager = jsonObject.optJSONObject("pager");
			// Page 1 passes null, which pushArray skips, so the result holds only the new list;
			// later pages go after the gathered ones.
			blogs = Util.getInstance().pushArray(currentPageNo == 1 ? null : blogs, jsonObject.optJSONArray("list"));
			ife.appendBlog(blogs);
		}
	}

	public void findProfile(String phone) {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		HttpclientUtil.post(Constants.URL_FINDPROFILEBYPHONE, params,
				new ProfileResponse(activity));
	}

	private class ProfileResponse extends ResponseHandler {
		public ProfileResponse(Context context) {
			super(context);
		}

		@Override
		public void successMethod(JSONObject jsonObject) {
			// The reply's list holds the profile as its first row.
			ife.setData(jsonObject.optJSONArray("list").optJSONObject(0));
		}
	}

	/**
	 * For example, with 5 posts loaded, a total of 12 and rows 0 to 5 visible, the index is 6 and
	 * page 2 is requested; once 12 are loaded, no request goes out.
	 */
	public void scrollStateChanged(int scrollState, String phone,
			int loadedCount) {
		// The list has a header, so its last row is at loadedCount + 1.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && pager != null
				&& lastVisibleIndex == loadedCount + 1
				&& loadedCount < pager.optInt("total")) {
			findBlogByPhone(phone, currentPageNo + 1, true);
		}
	}

	public void scroll(int firstVisibleItem, int visibleItemCount) {
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}

	public void addFriends(String imUsername) {
		Prompt.showLoading(activity, "正在添加好友...");
		RequestParams params = new RequestParams();
		params.put("imUsername", imUsername);
		HttpclientUtil.post(Constants.URL_ADDFRIENDBOTHIM, params,
				new FriendResponse(activity));
	}

	private class FriendResponse extends ResponseHandler {
		public FriendResponse(Context context) {
			super(context);
		}

		@Override
		public void successMethod(JSONObject jsonObject) {
			Prompt.showToast(activity, "添加成功");
		}
	}
}
