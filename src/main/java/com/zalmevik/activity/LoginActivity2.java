/*
 * Signs the stored user in to the chat service on creation, with no layout of its own. On success
 * it opens SocialActivity and closes this screen. On an error it shows the message in a toast on
 * the UI thread and closes. Progress is ignored.
 */
package com.zalmevik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.beltevan.DemoApplication;
import com.beltevan.Prompt;
import com.beltevan.yunhao.activity.SocialActivity;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

/**
 * Logs the login user in to the chat service, then opens the social screens.
 */
public class LoginActivity2 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EMChatManager.getInstance().login(DemoApplication.getInstance().getUserName(),
				DemoApplication.getInstance().getPassword(), new EMCallBack() {
					@Override
					public void onSuccess() {
						startActivity(new Intent(LoginActivity2.this, SocialActivity.class));
						finish();
					}

					@Override
					public void onError(int code, final String message) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Prompt.showToast(LoginActivity2.this, "登录失败: " + message);
								finish();
							}
						});
					}

					@Override
					public void onProgress(int progress, String status) {
					}
				});
	}
}
