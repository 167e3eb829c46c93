/*
 * Sends asynchronous POST requests through one lazily created shared AsyncHttpClient. Both post
 * overloads and postByTokenAndShopId all go through postRequest, which sets the timeout, creates
 * params when none are given and always adds the token from DemoApplication before posting. When
 * the caller passes no handler, a ResponseHandler that does nothing is used instead.
 */
package com.galtedex;

import com.beltevan.DemoApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class HttpclientUtil {

	private static AsyncHttpClient asyncHttpClient;

	public static AsyncHttpClient getHttpClient() {
		// The client is created on first use and every later call returns that same instance, so
		// each request's setTimeout changes the one client all requests share.
		if (asyncHttpClient == null)
			asyncHttpClient = new AsyncHttpClient();
		return asyncHttpClient;
	}

	public static void post(String url, RequestParams param,
			AsyncHttpResponseHandler responseHandler) {
		postRequest(url, param, responseHandler, 0);
	}

	public static void post(String url, RequestParams param,
			AsyncHttpResponseHandler responseHandler, int timeOut) {
		postRequest(url, param, responseHandler, timeOut);
	}

	public static void postByTokenAndShopId(String url,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("shopId", DemoApplication.loginUser.getShopId());
		params.put("token", DemoApplication.token);
		postRequest(url, params, responseHandler, 0);
	}

	private static void postRequest(String url, RequestParams param,
			AsyncHttpResponseHandler responseHandler, int timeOut) {
		AsyncHttpClient httpClient = getHttpClient();
		// A timeout of 0 means the default of 10000 ms; for example, post(url, p, h) passes 0 and
		// gets 10000, while a timeOut of 5000 is used as given.
		httpClient.setTimeout(timeOut == 0 ? 10000 : timeOut);
		if (param == null)
			param = new RequestParams();
		// This overwrites any token already in param, so the token put by postByTokenAndShopId is
		// set again here with the same value.
		param.put("token", DemoApplication.token);
		httpClient.post(url, param, responseHandler == null ? new ResponseHandler()
				: responseHandler);
	}

	/**
	 * This fallback handler ignores both success and failure results.
	 */
	private static class ResponseHandler extends AsyncHttpResponseHandler{

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

		}
	}
}
