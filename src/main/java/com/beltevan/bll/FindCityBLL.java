/*
 * Looks up cities by sending the DemoApplication token and the caller's query text to
 * Constants.URL_FINDCITY, then relays the JSON reply to the caller.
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

public class FindCityBLL extends BLL {
	BaseRequest request;

	public FindCityBLL(Context context, RequestQueue mQueue) {
		super(context);
		this.request = new BaseRequest(context, mQueue);
	}

	/**
	 * 城市列表
	 * 
	 * @param callback
	 * @param query
	 */
	public void findCity(final CallBack<JSONObject> callback, String query) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", DemoApplication.token);
		params.put("query", query);
		request.requestJSON(new CallBack<JSONObject>() {

			@Override
			public void run(boolean isError, JSONObject t) {
				// On error the caller receives (true, null) and the response is discarded;
				// otherwise it receives (false, response) unchanged.
				if (isError) {
					callback.run(true, null);
				} else {
					callback.run(false, t);
				}

			}

		}, Constants.URL_FINDCITY, params);
	}
}
