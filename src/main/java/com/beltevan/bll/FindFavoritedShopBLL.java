/*
 * Requests the current session's favorited shops by sending the DemoApplication token and a page
 * size of 10 to Constants.URL_FINDFAVORITEDSHOP, then relays the JSON reply to the caller.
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

public class FindFavoritedShopBLL extends BLL {
	BaseRequest request;

	public FindFavoritedShopBLL(Context context, RequestQueue mQueue) {
		super(context);
		this.request = new BaseRequest(context, mQueue);
	}

	/**
	 * 收藏门店
	 * 
	 * @param callback
	 */
	public void findFavoritedShop(final CallBack<JSONObject> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", DemoApplication.token);
		// Only a page size is set; no page number is sent.
		params.put("pageSize", "10");
		request.requestJSON(new CallBack<JSONObject>() {

			@Override
			public void run(boolean isError, JSONObject t) {
				// On error the caller gets (true, null), with the response discarded.
				if (isError) {
					callback.run(true, null);
				} else {
					callback.run(false, t);
				}

			}

		}, Constants.URL_FINDFAVORITEDSHOP, params);
	}

}
