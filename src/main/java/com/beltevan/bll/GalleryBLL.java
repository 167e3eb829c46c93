/*
 * Requests the home-page recommendations for a position by sending the token, latitude and
 * longitude to Constants.URL_GALLERY, then relays the JSON reply to the caller's callback.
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

public class GalleryBLL extends BLL {
	BaseRequest request;

	public GalleryBLL(Context context, RequestQueue mQueue) {
		super(context);
		this.request = new BaseRequest(context, mQueue);
	}

	/**
	 * 首页推荐
	 * 
	 * @param callback
	 * @param latitude
	 * @param longitude
	 */
	public void gallery(final CallBack<JSONObject> callback, String latitude,
			String longitude) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", DemoApplication.token);
		// Latitude and longitude are sent as the caller's strings, with no parsing or validation
		// here.
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		request.requestJSON(new CallBack<JSONObject>() {

			@Override
			public void run(boolean isError, JSONObject t) {
				// An error reaches the caller as (true, null) and drops any response object;
				// success passes the response through.
				if (isError) {
					callback.run(true, null);
				} else {
					callback.run(false, t);
				}

			}

		}, Constants.URL_GALLERY, params);
	}
}
