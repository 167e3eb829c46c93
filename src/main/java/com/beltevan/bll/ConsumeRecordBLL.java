/*
 * Fetches one page of consumption records for the logged-in user's shop. It sends the session
 * token, the shop id and the page number to URL_CONSUMERECORD through a BaseRequest and hands the
 * JSON result to the caller.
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

public class ConsumeRecordBLL extends BLL {
    BaseRequest request;

    public ConsumeRecordBLL(Context context, RequestQueue lRequestQueue) {
        super(context);
        request = new BaseRequest(context, lRequestQueue);
    }

    /**
     * DemoApplication.loginUser must be set first because getShopId is called on it; the page goes
     * as decimal text, so 2 is sent as p="2".
     */
    public void consumeRecord(final CallBack<JSONObject> callback,int page) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", DemoApplication.token);
        params.put("shopId", DemoApplication.loginUser.getShopId());
        params.put("p", page+"");

        request.requestJSON(new CallBack<JSONObject>() {

            @Override
            public void run(boolean isError, JSONObject t) {
                // On error the caller gets null rather than any response object that arrived.
                if (isError)
                    callback.run(true, null);
                else {
                    callback.run(false, t);
                }

            }
        }, Constants.URL_CONSUMERECORD, params);
    }
}
