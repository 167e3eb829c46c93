/*
 * Loads one page of messages: messageList sends the session token, a fixed page size and the page
 * number to Constants.URL_MESSAGELIST through BaseRequest, and relays the result to the caller's
 * callback.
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

public class MessageListBLL extends BLL {
    BaseRequest request;

    public MessageListBLL(Context context, RequestQueue queue) {
        super(context);
        request = new BaseRequest(context, queue);
    }

    public void messageList(final CallBack<JSONObject> callback, int p) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", DemoApplication.token);
        // The page size is fixed here, so every call asks for at most ten messages.
        params.put("pageSize", "10");
        // The page number is sent as decimal text, so p = 2 becomes "2"; no range check is made.
        params.put("p", String.valueOf(p));
        request.requestJSON(new CallBack<JSONObject>() {
            @Override
            public void run(boolean isError, JSONObject t) {
                // An error reaches the caller as (true, null).
                if (isError) {
                    callback.run(true, null);
                } else {
                    callback.run(false, t);
                }
            }
        }, Constants.URL_MESSAGELIST, params);
    }
}
