/*
 * Shows the detail of one shop message. The message passed as JSON in the "data" extra supplies
 * the id to request and the creation time to display. The navigation bar's back button closes the
 * screen. The content shown comes from the first entry of the response's "list".
 */
package com.beltevan.yunhao.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.beltevan.CallBack;
import com.beltevan.JSON;
import com.beltevan.NavigationBar;
import com.beltevan.Prompt;
import com.beltevan.bll.MessageDetailBLL;
import com.galtedex.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家的最新消息
 */
public class ShopMessageDetailActiivty extends BaseActivity {

	NavigationBar bar;
	JSONObject data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sysmessagedetail);
		data = new JSON().parse(getIntent().getStringExtra("data"));
		bar = ((NavigationBar) findViewById(R.id.navigationBar)).init();
		bar.setTitle("消息详情");
		bar.setLeftButton("", true, new NavigationBar.ClickListener() {
			
			@Override
			public void click() {
				finish();
			}
		});

		final TextView message=(TextView)findViewById(R.id.message);
		MessageDetailBLL bll=new MessageDetailBLL(this,queue);
		// The loading prompt stays up until the callback, which hides it on both success and
		// error.
		Prompt.showLoading(this);
		bll.messageDetail(new CallBack<JSONObject>() {
			
			@Override
			public void run(boolean isError, JSONObject obj) {
				if(!isError){
					Log.e("商家消息详情", obj.toString());
					JSONArray ar=obj.optJSONArray("list");
					JSONObject j=ar.optJSONObject(0);
					message.setText(j.optString("content"));
				}
				Prompt.hideLoading();
			}
		}, data.optString("id"));
		
		final TextView time=(TextView)findViewById(R.id.time);
		// The time is set at once from the extra and does not wait for the response.
		time.setText(data.optString("createYmd"));
	}

}
