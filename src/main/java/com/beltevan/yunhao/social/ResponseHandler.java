package com.beltevan.yunhao.social;

import android.content.Context;
import android.content.Intent;

import com.beltevan.Prompt;
import com.beltevan.yunhao.activity.LoginActivity;
import com.galtedex.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hides the loading prompt and hands a reply with success true to successMethod. A token error
 * opens LoginActivity, any other failed reply is toasted, and an unreadable body or a network
 * failure shows the network toast.
 */
public abstract class ResponseHandler extends AsyncHttpResponseHandler {
	protected Context context;

	public ResponseHandler(Context context) {
		this.context = context;
	}

	public abstract void successMethod(JSONObject jsonObject);

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
		Prompt.hideLoading();
		JSONObject json;
		try {
			json = new JSONObject(new String(bytes, "UTF-8"));
		} catch (JSONException | UnsupportedEncodingException e) {
			Prompt.showToast(context, context.getString(R.string.promptNetError));
			return;
		}
		if (json.optBoolean("success")) {
			successMethod(json);
		} else {
			String msg = json.optString("msg");
			if (msg.equals("缺少token参数") || msg.equals("不识别token或token已过期，找不到token对应的用户")) {
				context.startActivity(new Intent(context, LoginActivity.class));
			} else {
				Prompt.showToast(context, "请求失败，" + msg);
			}
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
		Prompt.hideLoading();
		Prompt.showToast(context, context.getString(R.string.promptNetError));
	}
}
