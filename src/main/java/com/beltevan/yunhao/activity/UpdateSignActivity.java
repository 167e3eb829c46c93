/*
 * Edits the user's signature, starting from the one passed in through the msg extra. One button
 * fetches a random signature into the field. The other posts the field's trimmed text as the
 * profile signature, then returns it to the caller with result code 1. A single Response class
 * serves both requests and picks its action from the type string it was built with.
 */
package com.beltevan.yunhao.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.beltevan.Prompt;
import com.beltevan.bll.Constants;
import com.beltevan.yunhao.social.ResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galtedex.HttpclientUtil;
import com.galtedex.R;
import com.galtedex.Util;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_updategender)
public class UpdateSignActivity extends BaseActivity {
	@ViewById
	EditText et_msg;
	// 上一页传过来的个性签名...
	@Extra
	String msg;

	@AfterViews
	public void init() {
		// ----------------- 统一加载标题栏 -----------------
		Util.getInstance().setHeadView(this, "个性签名");
		// -----------------------------------------------------------
		et_msg.setText(msg);
	}

	/**
	 * One handler serves both buttons and uses the view id to choose between fetching and saving.
	 */
	@Click({ R.id.bt_try, R.id.bt_config })
	public void click(View view) {
		switch (view.getId()) {
		case R.id.bt_try:
			Prompt.showLoading(this, "正在获取个性签名");
			HttpclientUtil.post(Constants.URL_RANDOMSIGNATURE,
					new RequestParams(), new Response(this, "get"));
			break;
		case R.id.bt_config:
			updateSign();
			break;
		default:
			break;
		}
	}

	/**
	 * No length or empty check is applied, so an empty signature is sent as is.
	 */
	private void updateSign() {
		Prompt.showLoading(this, "正在修改个性签名");
		RequestParams ajaxParams = new RequestParams();
		ajaxParams.put("signature", et_msg.getText().toString().trim());
		HttpclientUtil.post(Constants.URL_UPDATEPROFILE, ajaxParams,
				new Response(this, "update"));
	}

	private class Response extends ResponseHandler {
		/**
		 * Either "get" or "update"; any value other than "get" is handled as a completed update.
		 */
		private String type;

		public Response(Context context, String type) {
			super(context);
			this.type = type;
		}

		@Override
		public void successMethod(JSONObject jsonObject) {
			if (type.equals("get")) {
				// The fetched signature only fills the field; nothing is saved until the confirm
				// button is pressed.
				et_msg.setText(jsonObject.optString("msg"));
			} else {
				setResult(
						1,
						new Intent().putExtra("msg", et_msg.getText()
								.toString().trim()));
				finish();
			}
		}

	}
}
