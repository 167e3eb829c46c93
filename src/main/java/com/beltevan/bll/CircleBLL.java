/*
 * Fetches one page of circle entries by sending the token, the page number p and a fixed pageSize
 * of 5 through BaseRequest. Since params is non-null this is a POST, and the error flag and parsed
 * reply go to the caller unchanged.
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

public class CircleBLL extends BLL{
	BaseRequest request;
	public CircleBLL(Context context, RequestQueue queue) {
		super(context);
		request=new BaseRequest(context, queue);
	}
	public void findCircle(final CallBack<JSONObject> callback, int p) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", DemoApplication.token);
		// The page number is sent as decimal text, so 2 becomes "2".
		params.put("p", p+"");
		params.put("pageSize", "5");
		request.requestJSON(new CallBack<JSONObject>() {

			@Override
			public void run(boolean isError, JSONObject t) {

				if (isError) {
					callback.run(true, null);
				} else {
					callback.run(false, t);
				}
			}

		}, Constants.URL_FINDCIRCLE, params);
	}
}
