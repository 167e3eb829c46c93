/*
 * Registers this device for push notifications. setPushToken creates a random push token and sets
 * it as the JPush alias. It turns the given ids into JPush tags, then sends the same token with
 * the session token to Constants.URL_SETPUSHTOKEN. The ids come from the constructor, so each
 * instance handles one set of ids.
 */
package com.beltevan.bll;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.beltevan.BaseRequest;
import com.beltevan.CallBack;
import com.beltevan.DemoApplication;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 设置推送
 */
public class SetPushTokenBLL extends BLL {
    BaseRequest request;
    Context context;
    /**
     * Must be non-null with no null entries, because setPushToken loops over it and calls replace
     * on each entry.
     */
    private String[] orgIds;

    public SetPushTokenBLL(Context context, RequestQueue queue, String[] orgIds) {
        super(context);
        this.context = context;
        request = new BaseRequest(context, queue);
        this.orgIds=orgIds;
    }

    public void setPushToken(final CallBack<JSONObject> callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", DemoApplication.token);
        // A random UUID with its hyphens removed gives 32 hex characters. The same value is used
        // as the alias and as the pushToken sent to the server.
        String pushToken = UUID.randomUUID().toString().replaceAll("-", "");
        JPushInterface.setAlias(context, pushToken, null);
        Set<String> set = new HashSet<String>();
        // Strips hyphens from each id. The HashSet then merges duplicates, so "a-1" and "a1"
        // become the single tag "a1".
        for (String s : orgIds) {
            set.add(s.replace("-", ""));
        }
        JPushInterface.setTags(context, set, null);
        params.put("pushToken", pushToken);
        request.requestJSON(new CallBack<JSONObject>() {
            @Override
            public void run(boolean isError, JSONObject t) {
                if (isError) {
                    callBack.run(true, null);
                } else {
                    callBack.run(false, t);
                }
            }
        }, Constants.URL_SETPUSHTOKEN, params);
    }

}
