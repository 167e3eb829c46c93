/*
 * Adds a ware's detail actions to CommentService. findCargoById requests the ware and the first
 * page of its comments, and later comment pages are fetched as the list scrolls to its end. The
 * index picked through getPriceBySku is remembered, and buy and addCart include that sku when one
 * was picked. The fields data, skus, adapter, pager and currentPageNo are inherited from
 * CommentService.
 */
package com.galtedex.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView.OnScrollListener;

import com.beltevan.Prompt;
import com.beltevan.bll.Constants;
import com.beltevan.yunhao.activity.CreateBillActivity_;
import com.beltevan.yunhao.activity.DetailInfoActivity;
import com.beltevan.yunhao.social.ResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galtedex.HttpclientUtil;

import org.json.JSONObject;

public class CargoDetailService extends CommentService {

	private int lastVisibleIndex;
	/**
	 * Index into skus of the picked sku; -1 means none has been picked yet.
	 */
	private int selectSku = -1;

	public CargoDetailService(CommentView commentView, Activity activity) {
		super(commentView, activity);
	}

	public void findComment(int pageNo, boolean isClose, Context context) {
		// Reads the id from data, so data must already hold the ware.
		find(pageNo, isClose, context, getParams(data.optString("id"), pageNo));
	}

	public void findComment(String cargoId, Context context) {
		find(1, false, context, getParams(cargoId, 1));

	}

	private RequestParams getParams(String cargoId, int pageNo) {
		RequestParams params = new RequestParams();
		params.put("targetType", "WARE");
		params.put("targetId", cargoId);
		params.put("p", pageNo);
		return params;
	}

	public void ScrollStateChanged(int scrollState, Context context) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == adapter.getCount()) {
			// Stops requesting once the shown count equals the server's total.
			if (lastVisibleIndex != pager.optInt("total")) {
				findComment(currentPageNo + 1, true, context);
			}

		}
	}

	public void scroll(int firstVisibleItem, int visibleItemCount) {
		// Subtracts one, so the check in ScrollStateChanged matches, for example, first 0 with 11
		// visible (giving 10) against an adapter of 10 items.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;

	}

	public void buy(Activity activity) {
		Intent intent = new Intent(activity, CreateBillActivity_.class);
		if (selectSku != -1) {
			// The picked sku goes as JSON text under "data"; the ware is always sent under "ware".
			intent.putExtra("data", skus.optJSONObject(selectSku).toString());
		}
		intent.putExtra("ware", data.toString());
		activity.startActivity(intent);
	}

	public void info(Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putString("info", data.optString("name"));
		bundle.putString("title", "商品");
		bundle.putString("des", data.optString("description"));
		Intent intent = new Intent(activity, DetailInfoActivity.class);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	public void findCargoById(String cargoId, Context context) {
		RequestParams params = new RequestParams();
		params.put("id", cargoId);
		HttpclientUtil.post(Constants.URL_FINDWARE, params, new findDataResponse(context, "ware"));
		// Uses the given id rather than data, so the comment request does not depend on the ware
		// response.
		findComment(cargoId, context);
	}

	public void addCart() {
		RequestParams params = new RequestParams();
		params.put("wareId", data.optString("id"));
		if (selectSku != -1) {
			params.put("skuId", skus.optJSONObject(selectSku).optString("id"));
		}
		// Each call adds a single unit.
		params.put("num", 1);
		Prompt.showLoading(activity, "正在添加到购物车中。。。");
		HttpclientUtil.post(Constants.URL_ADDTOCART, params, new addToCartResponse(activity));
	}

	private class addToCartResponse extends ResponseHandler {

		public addToCartResponse(Context context) {
			super(context);
		}

		@Override
		public void successMethod(JSONObject response) {
			Prompt.showToast(context, "添加成功");

		}

	}

	public String getPriceBySku(int i) {
		// Looking up a price also records that sku as the selection for buy and addCart.
		selectSku = i;
		return skus.optJSONObject(i).optString("price");
	}

}
