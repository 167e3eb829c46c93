package com.beltevan;

import android.content.Context;
import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.StringRequest;
import com.android.volley.VolleyError;
import com.beltevan.bll.BLL;
import com.beltevan.yunhao.activity.LoginActivity;
import com.galtedex.R;

import java.util.Map;

import org.json.JSONObject;

public class BaseRequest extends BLL {
	RequestQueue queue;
	Context context;

	public BaseRequest(Context context, RequestQueue queue) {
		super(context);
		this.queue = queue;
		this.context=context;
	}

	/**
	 * The callback gets (false, parsed object) only when the reply has success true, and (true,
	 * null) on a failed reply, a token error, a reply that is not JSON or a network error.
	 */
	public void requestJSON(final CallBack<JSONObject> callBack,
			String url, final Map<String, String> params) {
		// POST when parameters are given, otherwise GET
		StringRequest request = new StringRequest(params == null ? Request.Method.GET : Request.Method.POST,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						JSONObject result = new JSON().parse(response);
						if (result == null) {
							Prompt.showToast(context, context
									.getString(R.string.promptNetError));
							callBack.run(true, null);
						} else if (result.optBoolean("success")) {
							callBack.run(false, result);
						} else {
							// Both token-error messages open the login screen, and the caller still
							// gets its error callback.
							if (result.optString("msg").equals("不识别token或token已过期，找不到token对应的用户") ||
									result.optString("msg").equals("缺少token参数")) {
									Intent intent=new Intent(context, LoginActivity.class);
									context.startActivity(intent);
									callBack.run(true, null);
							
							}else{
								Prompt.showToast(context, result.optString("msg"));

								callBack.run(true, null);
							}

						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Prompt.showToast(context, context
								.getString(R.string.promptNetError));
						callBack.run(true, null);

					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
		};
		queue.add(request);
		queue.start();

	}
}
