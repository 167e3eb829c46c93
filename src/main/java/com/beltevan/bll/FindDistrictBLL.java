/*
 * Requests the districts of one city by sending the city code and the DemoApplication token to
 * Constants.URL_FINDDISTRICT, then relays the JSON reply to the caller.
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

public class FindDistrictBLL extends BLL {
	BaseRequest request;

	public FindDistrictBLL(Context context, RequestQueue mQueue) {
		super(context);
		this.request = new BaseRequest(context, mQueue);
	}

	/**
	 * 区县列表
	 * 
	 * @param callback
	 * @param cityCode
	 */
	public void findDistrict(final CallBack<JSONObject> callback, int cityCode) {
		Map<String, String> params = new HashMap<String, String>();
		// The int code is sent as its decimal string, e.g. 42 becomes "42".
		params.put("cityCode", String.valueOf(cityCode));
		params.put("token", DemoApplication.token);
		request.requestJSON(new CallBack<JSONObject>() {

			@Override
			public void run(boolean isError, JSONObject t) {
				// Errors reach the caller as (true, null), with the response dropped.
				if (isError) {
					callback.run(true, null);
				} else {
					callback.run(false, t);
				}

			}

		}, Constants.URL_FINDDISTRICT, params);
	}
}
