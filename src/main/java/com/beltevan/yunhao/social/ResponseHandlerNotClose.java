/*
 * Base handler for async HTTP calls: a successful body is parsed as JSON and passed to the
 * subclass's method without hiding the loading prompt. A failed request hides the prompt and shows
 * a network-error toast.
 */
package com.beltevan.yunhao.social;

import android.content.Context;
import android.content.Intent;

import com.beltevan.Prompt;
import com.beltevan.yunhao.activity.LoginActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseHandlerNotClose extends AsyncHttpResponseHandler
{
	private Context context;
	
	public ResponseHandlerNotClose(Context context)
	{
		this.context = context;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] bytes)
	{
		JSONObject jsonObject = null;
		try
		{
			// Decodes with the platform default charset; if parsing fails, method receives null.
			jsonObject = new JSONObject(new String(bytes));
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		method(jsonObject);
	}
	
	public abstract void method(JSONObject jsonObject);

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable)
	{
		Prompt.hideLoading();
			Prompt.showToast(context, "请求失败，请检查网络");
	}
	
	/**
	 * For server-side errors: either of the two token messages opens LoginActivity, and any other
	 * msg is shown in a toast.
	 */
	public void failure(JSONObject jsonObject)
	{
		if(jsonObject.optString("msg").equals("不识别token或token已过期，找不到token对应的用户") || jsonObject.optString("msg").equals("缺少token参数"))
		{
			context.startActivity(new Intent(context, LoginActivity.class));
		}
		else
		{
			Prompt.showToast(context, "请求失败，" + jsonObject.optString("msg"));
		}
	}
}
