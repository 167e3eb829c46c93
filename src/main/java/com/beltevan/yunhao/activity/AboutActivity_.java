/*
 * Shows the about page in a WebView, keeps link navigation inside that same view, and loads the
 * about URL with the app's token added as the token query parameter.
 */
package com.beltevan.yunhao.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beltevan.DemoApplication;
import com.beltevan.bll.Constants;
import com.galtedex.R;
import com.galtedex.Util;

public class AboutActivity_ extends BaseActivity {

	WebView web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutweb);

		web = (WebView) findViewById(R.id.webView);
		web = (WebView) findViewById(R.id.webView);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setSupportZoom(false);
		web.getSettings().setBuiltInZoomControls(false);
		web.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		web.getSettings().setLoadWithOverviewMode(true);
		// These later calls override the earlier zoom settings on the same settings object, so
		// zoom and the built-in zoom controls end up enabled.
		WebSettings settings = web.getSettings();
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		Util.getInstance().setHeadView(this, "关于示例平台");
		// Loading the URL here and returning true keeps every clicked link in this WebView instead
		// of handing it to another app.
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				web.loadUrl(url);
				return true;
			}
		});
		web.loadUrl(Constants.URL_ABOUT 
				+ "?token=" + DemoApplication.token
				);
	}

}
