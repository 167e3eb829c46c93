/*
 * Adds the global token to the caller's params, sends them to url through BaseRequest and passes
 * on the error flag and reply.
 */
package com.beltevan.bll;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.beltevan.BaseRequest;
import com.beltevan.CallBack;
import com.beltevan.DemoApplication;

import java.util.Map;

import org.json.JSONObject;

public class BaseBLL extends BLL{
	BaseRequest request;

	public BaseBLL(Context context, RequestQueue queue) {
		super(context);
		request=new BaseRequest(context, queue);
	} 
	public void request(final CallBack<JSONObject> callback, Map<String, String> params,String url){
		// params must be non-null and mutable, because the token is written into it. Being
		// non-null, it also makes BaseRequest send a POST.
		params.put("token", DemoApplication.token);
		request.requestJSON(new CallBack<JSONObject>() {

			@Override
			public void run(boolean isError, JSONObject t) {
				
					if (isError) {
						callback.run(true, null);
					} else {
						callback.run(false, t);
					}
			
			}
		}, url, params);
		
	}
}
