/*
 * Requests one ware's details, together with a page of related results. The token, the ware id and
 * caller-chosen p and pageSize go to Constants.URL_FINDWAREBYID, and the reply is relayed to the
 * caller.
 */
package com.beltevan.bll;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.beltevan.BaseRequest;
import com.beltevan.CallBack;
import com.beltevan.DemoApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FindWareByIdBLL extends BLL {
	BaseRequest request;

	public FindWareByIdBLL(Context context,BaseRequest request, RequestQueue mQueue) {
		super(context);
		this.request = new BaseRequest(context,mQueue);
	}

	/**
	 * 获取商品详情
	 * 
	 * @param callback
	 * @param wareId
	 * @param p
	 * @param pageSize
	 */
	public void findWareId(final CallBack<JSONObject> callback, int wareId,
			int p, int pageSize) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", DemoApplication.token);
		params.put("wareId", String.valueOf(wareId));
		params.put("p", String.valueOf(p));
		// Both paging values come from the caller, each converted to its decimal string, e.g.
		// pageSize 20 becomes "20".
		params.put("pageSize", String.valueOf(pageSize));
		request.requestJSON(new CallBack<JSONObject>() {

			@Override
			public void run(boolean isError, JSONObject t) {
				// isError and the response are both passed through unchanged, so a body that
				// arrives with an error still reaches the caller.
				callback.run(isError, t);
			}

		}, Constants.URL_FINDWAREBYID, params);
	}

}
