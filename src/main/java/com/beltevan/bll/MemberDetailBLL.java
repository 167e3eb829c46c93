/*
 * Loads one member's details: memberDetail sends the session token and the given memberId to
 * Constants.URL_MEMBERDETAIL through BaseRequest, and passes the outcome to the caller's callback.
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

public class MemberDetailBLL extends BLL {
    BaseRequest request;

    public MemberDetailBLL(Context context, RequestQueue queue) {
        super(context);
        request = new BaseRequest(context, queue);
    }

    public void memberDetail(final CallBack<JSONObject> callback,
                             String memberId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", DemoApplication.token);
        params.put("memberId", memberId);
        request.requestJSON(new CallBack<JSONObject>() {
            @Override
            public void run(boolean isError, JSONObject t) {
                // An error always reaches the caller as (true, null), so callers must check
                // isError before using the object.
                if (isError) {
                    callback.run(true, null);
                } else {
                    callback.run(false, t);
                }
            }
        }, Constants.URL_MEMBERDETAIL, params);
    }
}
