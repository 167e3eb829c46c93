/*
 * Base for the app's activities. Each one gets a Volley queue created in onCreate and stopped in
 * onDestroy. Resume, pause, page start and page end are reported to the Umeng analytics agent
 * under the concrete class name.
 */
package com.beltevan.yunhao.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.volley.RequestQueue;
import com.android.volley.Volley;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {

	RequestQueue queue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		queue = Volley.newRequestQueue(this);
	}

	@Override
	protected void onDestroy() {
		// The queue's dispatcher threads hold this activity, so they end with it.
		queue.stop();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);  
		// Using the subclass name means each screen is tracked as its own page.
		MobclickAgent.onPageEnd(this.getClass().getName()); 
		super.onPause();
	}
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);  
		MobclickAgent.onPageStart(this.getClass().getName()); 
		super.onResume();
	}
}
