/*
 * Fetches the shops linked to the current session by sending only the DemoApplication token to
 * Constants.URL_FINDBINDEDSHOP, then relays the JSON reply to the caller.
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

public class FindBindedShopBLL extends BLL {
	BaseRequest request;

	public FindBindedShopBLL(Context context, RequestQueue mQueue) {
		super(context);
		this.request = new BaseRequest(context, mQueue);
	}

	/**
	 * 获取关联门店
	 * 
	 * @param callback
	 */
	public void findBindedShop(final CallBack<JSONObject> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", DemoApplication.token);
		request.requestJSON(new CallBack<JSONObject>() {

			@Override
			public void run(boolean isError, JSONObject t) {
				// Errors reach the caller as (true, null), with the response discarded; success
				// gives (false, response).
				if (isError) {
					callback.run(true, null);
				} else {
					callback.run(false, t);
				}

			}

		}, Constants.URL_FINDBINDEDSHOP, params);
	}
}
