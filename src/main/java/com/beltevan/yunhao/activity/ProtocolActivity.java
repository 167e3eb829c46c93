/*
 * Shows the user registration agreement as a fixed HTML heading, rendered in a WebView under a
 * header set by Util.
 */
package com.beltevan.yunhao.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.galtedex.R;
import com.galtedex.Util;

/**
 * 用户注册协议
 *
 */
public class ProtocolActivity extends BaseActivity {
	
	private WebView wv_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);
		init();
	}

	private void init() {
		Util.getInstance().setHeadView(this, "用户注册协议");
		wv_info = (WebView) findViewById(R.id.wv_info);
		//浏览器显示HTML字符串
		wv_info.loadDataWithBaseURL("", "<h1>用户注册协议</h1>", "text/html", "UTF-8", "");
	}
}
