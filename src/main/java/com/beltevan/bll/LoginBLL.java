/*
 * Logs a user in and prepares the session. login posts the phone, password, platform and version
 * data to Constants.URL_LOGIN. On success it stores the returned token in DemoApplication.token,
 * registers for push with the member shop ids and the group id, saves the credentials to the
 * "userInfo" preferences, then calls back. getVersion supplies the appVersion field.
 */
package com.beltevan.bll;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import com.android.volley.RequestQueue;
import com.beltevan.BaseRequest;
import com.beltevan.CallBack;
import com.beltevan.DemoApplication;
import com.beltevan.Prompt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登陆
 */
public class LoginBLL extends BLL {
    BaseRequest baseRequest;
    /**
     * Kept only to build the SetPushTokenBLL used after login succeeds.
     */
    RequestQueue queue;

    public LoginBLL(Context context, RequestQueue queue) {
        super(context);
        baseRequest = new BaseRequest(context, queue);
        this.queue = queue;
    }

    /**
     * Returns the installed versionName, or null if the package lookup fails; a null value is then
     * put into the request map as is.
     */
    public String getVersion() {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void login(final String username, final String pass, final CallBack<JSONObject> callBack) {
        // The loading prompt stays up until the response arrives and is hidden first thing in the
        // callback, on both branches.
        Prompt.showLoading(context, "正在登陆...", false);
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("phone", username);
        parameters.put("platformVersion", Build.VERSION.SDK);
        parameters.put("platform", "ANDROID");
        parameters.put("appVersion", getVersion());
        parameters.put("password", pass);
        baseRequest.requestJSON(new CallBack<JSONObject>() {
            @Override
            public void run(boolean isError, JSONObject obj) {
                Prompt.hideLoading();
                if (isError) {
                    callBack.run(true, null);
                } else {
                    // The token must be set before SetPushTokenBLL is built below, because
                    // setPushToken reads DemoApplication.token.
                    DemoApplication.token = obj.optString("msg");
                    List<String> list = new ArrayList<String>();
                    // Collects one shopId per member entry. With two members whose shopIds are
                    // "s-1" and "s-2" and orgId "o-9", the array becomes ["s-1", "s-2", "o-9"],
                    // and the push tags become s1, s2 and o9.
                    JSONArray array = obj.optJSONArray("qhtMembers");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            list.add(array.optJSONObject(i).optString("shopId"));
                        }
                    }
                    list.add(obj.optString("orgId"));//所属集团
                    SetPushTokenBLL bll = new SetPushTokenBLL(context, queue, list.toArray(new String[list.size()]));
                    // The push registration runs in the background and its result is ignored;
                    // login success does not wait for it.
                    bll.setPushToken(new CallBack<JSONObject>() {
                        @Override
                        public void run(boolean isError, JSONObject t) {

                        }
                    });
                    // commit writes synchronously before the caller is told of success.
                    SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                    //保存密码
                    sp.edit().putString("username", username).putString("pass", new String(Base64.encode(pass.getBytes(), Base64.DEFAULT))).commit();
                    callBack.run(false, obj);
                }
            }
        }, Constants.URL_LOGIN, parameters);
    }
}
