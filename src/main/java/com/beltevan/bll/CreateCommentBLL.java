/*
 * Posts a review of one ware to URL_CREATECOMMENT with the session token and four review fields,
 * then hands the JSON result, or null on error, to the caller.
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

public class CreateCommentBLL extends BLL {
	BaseRequest request;

	public CreateCommentBLL(Context context, RequestQueue lRequestQueue) {
		super(context);
		request = new BaseRequest(context, lRequestQueue);
	}

	public void createComment(final CallBack<JSONObject> callback,
			String wareId, String goodBad, String content, boolean anonymous) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", DemoApplication.token);
		params.put("wareId", wareId);
		params.put("goodBad", goodBad);
		params.put("content", content);
		// The boolean goes as text, so true becomes "true" and false becomes "false"; the other
		// values are put in the map as given.
		params.put("anonymous", String.valueOf(anonymous));
		request.requestJSON(new CallBack<JSONObject>() {

			@Override
			public void run(boolean isError, JSONObject t) {
				if (isError)
					callback.run(true, null);
				else {
					callback.run(false, t);
				}

			}
		}, Constants.URL_CREATECOMMENT, params);
	}
}
