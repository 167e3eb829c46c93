/*
 * Requests one page of shops in a business category near a position. The token, category id,
 * latitude, longitude, page number p and a fixed page size of 10 go to
 * Constants.URL_FINDNEARBYSHOP, and the JSON reply is relayed to the caller.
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

public class FindNearbyShopBLL extends BLL {
	BaseRequest request;

	public FindNearbyShopBLL(Context context, RequestQueue mQueue) {
		super(context);
		this.request = new BaseRequest(context, mQueue);
	}

	/**
	 * 分类门店列表
	 * 
	 * @param callback
	 * @param businessCategoryId
	 * @param latitude
	 * @param longitude
	 * @param p
	 */
	public void findNearbyShop(final CallBack<JSONObject> callback,
			String businessCategoryId, String latitude, String longitude, int p) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", DemoApplication.token);
		params.put("businessCategoryId", businessCategoryId);
		// Coordinates are passed as the caller's strings unchanged; no parsing or range check
		// happens here.
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("pageSize", "10");
		// p is sent as its decimal string, e.g. 2 becomes "2".
		params.put("p", String.valueOf(p));
		request.requestJSON(new CallBack<JSONObject>() {

			@Override
			public void run(boolean isError, JSONObject t) {
				// An error yields (true, null) for the caller, with the response dropped.
				if (isError) {
					callback.run(true, null);
				} else {
					callback.run(false, t);
				}

			}

		}, Constants.URL_FINDNEARBYSHOP, params);
	}

}
