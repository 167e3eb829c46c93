/*
 * Wraps four contact requests: listing contacts, searching by phone number, adding and deleting.
 * Each sends the session token from DemoApplication, plus at most one caller argument, to its
 * Constants URL through one shared BaseRequest. All four adapt the result the same way, passing
 * null with isError true on failure and the JSON object otherwise.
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

public class ContactsBLL extends BLL{
	/**
	 * Created once in the constructor from its context and queue, then reused by every request
	 * method.
	 */
	BaseRequest request;
	public ContactsBLL(Context context, RequestQueue lRequestQueue) {
		super(context);
		request = new BaseRequest(context, lRequestQueue);
	}
	public void findContacts(final CallBack<JSONObject> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", DemoApplication.token);

		request.requestJSON(new CallBack<JSONObject>() {

			@Override
			public void run(boolean isError, JSONObject t) {
				// The response is dropped on error, so callers can rely on t being null whenever
				// isError is true.
				if (isError)
					callback.run(true, null);
				else {
					callback.run(false, t);
				}

			}
		}, Constants.URL_FINDCONTACTS, params);
	    }
	
	  /**
	   * The number is sent under the "phoneNumber" key to URL_FINDCONTACTBYPHONENUMBER.
	   */
	  public void findContactByPhoneNumber(final CallBack<JSONObject> callback,String phoneNumber) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", DemoApplication.token);
			params.put("phoneNumber", phoneNumber);

			request.requestJSON(new CallBack<JSONObject>() {

				@Override
				public void run(boolean isError, JSONObject t) {
					if (isError)
						callback.run(true, null);
					else {
						callback.run(false, t);
					}

				}
			}, Constants.URL_FINDCONTACTBYPHONENUMBER, params);
		    }
	  
	  /**
	   * addContact and deleteContact send the same two parameters and differ only in the endpoint
	   * constant, so the URL alone selects the operation.
	   */
	  public void addContact(final CallBack<JSONObject> callback,String unionCardId) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", DemoApplication.token);
			params.put("unionCardId", unionCardId);
			request.requestJSON(new CallBack<JSONObject>() {

				@Override
				public void run(boolean isError, JSONObject t) {
					if (isError)
						callback.run(true, null);
					else {
						callback.run(false, t);
					}

				}
			}, Constants.URL_ADDCONTACT, params);
		    }
	  
	  public void deleteContact(final CallBack<JSONObject> callback,String unionCardId) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", DemoApplication.token);
			params.put("unionCardId", unionCardId);
			request.requestJSON(new CallBack<JSONObject>() {

				@Override
				public void run(boolean isError, JSONObject t) {
					if (isError)
						callback.run(true, null);
					else {
						callback.run(false, t);
					}

				}
			}, Constants.URL_DELETECONTACT, params);
		    }
}
