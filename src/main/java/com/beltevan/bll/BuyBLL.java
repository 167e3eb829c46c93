/*
 * Purchase-related requests. isBindMerchant fetches the bound-shop list through FindBindedShopBLL
 * and searches it for one orgId. findBalance posts the token and wareId through BaseRequest. buy
 * posts the order with AsyncHttpClient, and its Res handler passes on only the reply's success
 * flag. Every method reports through a CallBack whose flag is true on error.
 */
package com.beltevan.bll;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.beltevan.BaseRequest;
import com.beltevan.CallBack;
import com.beltevan.DemoApplication;
import com.beltevan.yunhao.social.ResponseHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyBLL extends BLL{
	BaseRequest request;
	RequestQueue queue;
	public BuyBLL(Context context, RequestQueue queue) {
		super(context);
		request=new BaseRequest(context, queue);
		this.queue=queue;
	}
	public void isBindMerchant(final String id, final CallBack<JSONObject> callBack){
		FindBindedShopBLL bll=new FindBindedShopBLL(context, queue);
		bll.findBindedShop(new CallBack<JSONObject>() {
			
			@Override
			public void run(boolean isError, JSONObject t) {
				if(!isError){
					JSONArray array= t.optJSONArray("list");
					JSONObject result=null;
					// A linear scan where the first entry with a matching orgId wins, so
					// duplicates after it are ignored.
					for (int i = 0; i < array.length(); i++) {
						JSONObject bean=array.optJSONObject(i);
						if(bean.optString("orgId").equals(id)){
							result=bean;
							break;
						}
					}
					// If nothing matches, the result is still a success but with a null object, so
					// callers can tell "not bound" apart from a failed request.
					callBack.run(false, result);
				}else{
					callBack.run(true, null);
				}
				
			}
		});
	}
	public void findBalance(final CallBack<JSONObject> callback,String wareId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", DemoApplication.token);
		params.put("wareId", wareId);
		request.requestJSON(new CallBack<JSONObject>() {

			@Override
			public void run(boolean isError, JSONObject t) {
				if (isError) {
					callback.run(true, null);
				} else {
					callback.run(false, t);
				}
			}

		}, Constants.FIND_BALANCE, params);
	}
	public void buy(final CallBack<JSONObject> callback,String wareId, String amount,
			String paymentOfCard, String paymentOfUnionCurrency,String password) {
		RequestParams params = new RequestParams();
		params.put("token", DemoApplication.token);
		params.put("wareId", wareId);
		params.put("amount", amount);
		params.put("paymentOfCard", paymentOfCard);
		// The union-currency amount is left out when it is null, empty or the exact text "0.0".
		// Other zero spellings such as "0" are still sent.
		if(paymentOfUnionCurrency!=null&&!paymentOfUnionCurrency.equals("")&&!paymentOfUnionCurrency.equals("0.0"))
		params.put("paymentOfUnionCurrency", paymentOfUnionCurrency);
		// The password field is sent only when it is non-empty.
		if(password!=null&&!password.equals(""))
		params.put("password", password);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post(Constants.URL_BUY, params,
				new Res(context, callback));
	}
	private class Res extends ResponseHandler{
		private CallBack<JSONObject> callback;
		public Res(Context context, CallBack<JSONObject> callback) {
			super(context);
			this.callback = callback;
		}
		@Override
		public void successMethod(JSONObject jsonObject) {
			// The callback never gets the reply itself, only whether success was true; the object
			// is null in both cases.
			if(jsonObject.optBoolean("success"))
			callback.run(false, null);
			else
				callback.run(true, null);
		}
	}
	
}
