/*
 * Removes a shop from the user's favorites: unFavorite sends the session token and the given
 * shopId to Constants.URL_UNFAVORITE through BaseRequest, and passes the outcome to the caller's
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

/**
 * 取消收藏
 */
public class UnFavoriteBLL extends BLL {
    BaseRequest request;

    public UnFavoriteBLL(Context context, RequestQueue queue) {
        super(context);
        request = new BaseRequest(context, queue);
    }

    public void unFavorite(final CallBack<JSONObject> callback,
                           String shopId) {
        Map<String, String> params = new HashMap<String, String>();
        // The token is read at call time, so a favorite can only be removed after login has set
        // it.
        params.put("token", DemoApplication.token);
        // The shopId is sent unchanged; no null or empty check is made.
        params.put("shopId", shopId);
        request.requestJSON(new CallBack<JSONObject>() {
            @Override
            public void run(boolean isError, JSONObject t) {
                // An error always reaches the caller as (true, null).
                if (isError) {
                    callback.run(true, null);
                } else {
                    callback.run(false, t);
                }
            }
        }, Constants.URL_UNFAVORITE, params);
    }
}
