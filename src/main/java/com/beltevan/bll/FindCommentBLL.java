/*
 * Requests one page of comments for a ware in a shop. The token, the ware and shop ids, page
 * number p and a fixed page size of 10 go to Constants.URL_FINDCOMMENT. The parameters without the
 * token are logged, and the reply is relayed to the caller.
 */
package com.beltevan.bll;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.beltevan.BaseRequest;
import com.beltevan.CallBack;
import com.beltevan.DemoApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FindCommentBLL extends BLL {
	BaseRequest request;

	public FindCommentBLL(Context context, RequestQueue mQueue) {
		super(context);
		this.request = new BaseRequest(context, mQueue);
	}

	/**
	 * 商品评论
	 * 
	 * @param callback
	 * @param wareId
	 * @param shopId
	 */
	public void findCommentByWareId(final CallBack<JSONObject> callback,
			String wareId, String shopId, int p) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", DemoApplication.token);
		params.put("pageSize", "10");
		params.put("p", String.valueOf(p));
		params.put("shopId", shopId);
		params.put("wareId", wareId);
		// token is kept out of the log
		Map<String, String> logged = new HashMap<String, String>(params);
		logged.remove("token");
		Log.e("paramatar", logged.toString());
		request.requestJSON(new CallBack<JSONObject>() {

			@Override
			public void run(boolean isError, JSONObject t) {
				// The response object is passed on in both cases, so the caller may get a non-null
				// body together with isError true.
				if (isError) {
					callback.run(true, t);
				} else {
					callback.run(false, t);
				}

			}

		}, Constants.URL_FINDCOMMENT, params);
	}
}
