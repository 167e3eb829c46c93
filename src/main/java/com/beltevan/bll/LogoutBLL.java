/*
 * Logs the user out by sending the global session token to Constants.URL_LOGOUT through
 * BaseRequest, then reports the outcome to the caller's callback.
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

/**
 * 退出登录
 */
public class LogoutBLL extends BLL {
    BaseRequest request;

    public LogoutBLL(Context context, RequestQueue queue) {
        super(context);
        request = new BaseRequest(context, queue);
    }

    public void logout(final CallBack<JSONObject> callback) {
        Map<String, String> params = new HashMap<String, String>();
        // Read at call time, so this sends whatever token the last login stored.
        params.put("token", DemoApplication.token);
        request.requestJSON(new CallBack<JSONObject>() {
            @Override
            public void run(boolean isError, JSONObject t) {
                // On error the caller gets null rather than a response object.
                if (isError) {
                    callback.run(true, null);
                } else {
                    callback.run(false, t);
                }
            }
        }, Constants.URL_LOGOUT, params);
    }
}
