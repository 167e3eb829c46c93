/*
 * Handles JPush broadcasts. Receiving a notification sets a flag on MainActivity, and opening one
 * starts a screen chosen from the notification's JSON extra. Under @EReceiver, AndroidAnnotations
 * routes each action to the matching @ReceiverAction method, so the empty onReceive does no work.
 * With no logged-in user, the login screen opens instead.
 */
package com.beltevan.yunhao.social;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.beltevan.DemoApplication;
import com.beltevan.yunhao.activity.CZJLActivity;
import com.beltevan.yunhao.activity.CargoDetailActivity_;
import com.beltevan.yunhao.activity.DetailInfoActivity;
import com.beltevan.yunhao.activity.LineConsumeActivity_;
import com.beltevan.yunhao.activity.LoginActivity;
import com.beltevan.yunhao.activity.MainActivity;
import com.beltevan.yunhao.activity.MyExpenseActivity;
import com.galtedex.PushType;

import org.androidannotations.annotations.EReceiver;
import org.androidannotations.annotations.ReceiverAction;
import org.json.JSONException;
import org.json.JSONObject;

@EReceiver
public class JPushOpenNotification extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		
	}
	
	@ReceiverAction(actions = "cn.jpush.android.intent.NOTIFICATION_RECEIVED")
	public void getNotification()
	{
		// Only sets MainActivity.refreshMessage; nothing is loaded here.
		MainActivity.refreshMessage = true;
	}
	
	@ReceiverAction(actions = "cn.jpush.android.intent.NOTIFICATION_OPENED")
	public void openNotification(Intent intent, Context context)
	{
		Bundle bundle = intent.getExtras();
		// Starts as an empty object, so a malformed extra leaves type empty and routing falls back
		// to the default.
		JSONObject obj = new JSONObject();
		try
		{
			obj = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		String type = obj.optString("type");
        if(DemoApplication.loginUser == null)
        {
        	Intent i = new Intent(context, LoginActivity.class);
        	if(!TextUtils.isEmpty(type))
        	{
        		i.putExtra("isPush", true);
        		i.putExtra("push", obj.toString());
        	}
        	// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's Context is not an Activity.
        	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	context.startActivity(i);
        }
        else
        {
        	Intent i = getIntent(context, obj);
	        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(i);
        }
	}
	
	/**
	 * Never returns null, since every branch assigns an Intent. CONSUME opens MyExpenseActivity
	 * when platformName is "qht" and LineConsumeActivity_ otherwise. RECHARGE opens CZJLActivity,
	 * WARE opens CargoDetailActivity_ with contentId as "id", any other type opens
	 * DetailInfoActivity with "id" and "type", and an empty type opens MainActivity.
	 */
	public static Intent getIntent(Context context, JSONObject obj)
	{
		String type = obj.optString("type");
		Intent intent = null;
		if(!TextUtils.isEmpty(type))
		{
			if(type.equals(PushType.CONSUME.getValue()))
			{
				if(obj.optString("platformName").equals("qht"))
				{
					intent = new Intent(context, MyExpenseActivity.class);
				}
				else
				{
					intent = new Intent(context, LineConsumeActivity_.class);
				}
			}
			else if(type.equals(PushType.RECHARGE.getValue()))
			{
				intent = new Intent(context, CZJLActivity.class);
			}
			else if(type.equals(PushType.WARE.getValue()))
			{
				intent = new Intent(context, CargoDetailActivity_.class);
				intent.putExtra("id", obj.optString("contentId"));
			}
			else
			{
				intent = new Intent(context, DetailInfoActivity.class);
				intent.putExtra("id", obj.optString("contentId"));
				intent.putExtra("type", type);
			}
		}
		else
		{
			intent = new Intent(context, MainActivity.class);
		}
		return intent;
	}
}
