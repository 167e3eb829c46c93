/*
 * Holds two home-screen requests on one BaseRequest built from the given queue. gallery sends the
 * token, latitude and longitude to Constants.URL_GALLERY, the same request GalleryBLL.gallery
 * makes. findOpenShop sends only the token to Constants.URL_FINDOPENSHOP. Both hand the JSON reply
 * to the caller's callback.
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

public class HomeBLL extends BLL {
	BaseRequest request;

	public HomeBLL(Context context, RequestQueue mQueue) {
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
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		request.requestJSON(new CallBack<JSONObject>() {

			@Override
			public void run(boolean isError, JSONObject t) {
				// On error the caller gets (true, null), with the response discarded; success
				// passes (false, response) unchanged.
				if (isError) {
					callback.run(true, null);
				} else {
					callback.run(false, t);
				}

			}

		}, Constants.URL_GALLERY, params);
	}

    /**
     * 开业信息
     *
     * @param callback
     */
    public void findOpenShop(final CallBack<JSONObject> callback) {
        Map<String, String> params = new HashMap<String, String>();
        // Only the session token is sent; the request carries no position or paging.
        params.put("token", DemoApplication.token);
        request.requestJSON(new CallBack<JSONObject>() {
        	
            @Override
            public void run(boolean isError, JSONObject t) {
                // The same error rule as gallery: (true, null) on error, the unchanged response
                // otherwise.
                if (isError) {
                    callback.run(true, null);
                } else {
                    callback.run(false, t);
                }

            }

        }, Constants.URL_FINDOPENSHOP, params);
    }
}
