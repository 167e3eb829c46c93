/*
 * Sends a favorite request for one shop. The session token from DemoApplication and the shop id go
 * to Constants.URL_FAVORITE through a BaseRequest built on the given queue, and the reply is
 * handed to the caller's callback.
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

public class FavoriteBLL extends BLL {
	BaseRequest request;

	public FavoriteBLL(Context context, RequestQueue mQueue) {
		super(context);
		this.request = new BaseRequest(context, mQueue);
	}

	/**
	 * 收藏
	 * 
	 * @param callback
	 * @param shopId
	 */
	public void favorite(final CallBack<JSONObject> callback, String shopId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", DemoApplication.token);
		params.put("shopId", shopId);
		request.requestJSON(new CallBack<JSONObject>() {

			@Override
			public void run(boolean isError, JSONObject t) {
				// On error the caller gets (true, null), so any response object is dropped; on
				// success the response is passed through unchanged.
				if (isError) {
					callback.run(true, null);
				} else {
					callback.run(false, t);
				}

			}

		}, Constants.URL_FAVORITE, params);
	}

}
