/*
 * Shows one message's HTML body. The JSON in the data extra supplies the header title and the id
 * to fetch, and MessageDetailBLL requests the detail. A loading prompt is shown before the request
 * and hidden in the callback, and on success the content of the first list entry is loaded into
 * the WebView.
 */
package com.beltevan.yunhao.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.beltevan.CallBack;
import com.beltevan.JSON;
import com.beltevan.Prompt;
import com.beltevan.bll.MessageDetailBLL;
import com.galtedex.R;
import com.galtedex.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageDetailActivity extends BaseActivity {
	WebView web;
	JSONObject data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagedetail);
		data = new JSON().parse(getIntent().getStringExtra("data"));
		web = (WebView) findViewById(R.id.webView);
		// JavaScript runs in the loaded content, and zooming is turned off.
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setSupportZoom(false);
		web.getSettings().setBuiltInZoomControls(false);
		// 设置WebView布局算法，详见WebSettings.LayoutAlgorithm枚举值
		web.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		web.getSettings().setLoadWithOverviewMode(true);

		Util.getInstance().setHeadView(this, data.optString("title"));
		Prompt.showLoading(this, "正在获取消息详细...");
		MessageDetailBLL bll = new MessageDetailBLL(this, queue);
		bll.messageDetail(new CallBack<JSONObject>() {

			@Override
			public void run(boolean isError, JSONObject t) {
				// Hidden before the error check so that a failed request also dismisses the
				// prompt.
				Prompt.hideLoading();
				if (!isError) {
					// Only the first entry of list is displayed; an empty or absent list shows
					// nothing.
					JSONArray list = t.optJSONArray("list");
					JSONObject data = list == null ? null : list.optJSONObject(0);
					if (data == null)
						return;
					// The HTML is loaded with no base URL as UTF-8; a missing content field yields
					// an empty page.
					web.loadDataWithBaseURL(null, data.optString("content"),
							"text/html", "utf-8", null);
				}
			}
		}, data.optString("id"));
	}

}
