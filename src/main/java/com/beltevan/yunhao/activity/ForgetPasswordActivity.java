/*
 * Runs the first step of password recovery. The user enters a phone number, requests an SMS code
 * through RegisterActivity.getCode with the "FORGETPASSWORD" type, and submits the number and code
 * to be checked. An SMS broadcast receiver is registered for as long as the activity lives and is
 * given the code field. When the server accepts the pair, the handler opens SetNewPasswordActivity
 * with the phone number and closes this screen.
 */
package com.beltevan.yunhao.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beltevan.Prompt;
import com.beltevan.bll.Constants;
import com.beltevan.yunhao.social.ResponseHandler;
import com.beltevan.yunhao.social.SmsReciver;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.galtedex.R;
import com.galtedex.Util;

import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
	private AsyncHttpClient httpClient = null;

	private EditText et_phoneNo, et_code;

	private Button bt_getCode, bt_next;

	/**
	 * Registered in init and unregistered in onDestroy. The two calls must stay paired, because
	 * unregistering a receiver that was never registered throws.
	 */
	private SmsReciver receiver;

	private TextView tv_phoneNo, tv_code;;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpassword);
		init();
	}

	private void init() {
		httpClient = new AsyncHttpClient();

		Util.getInstance().setHeadView(this, "忘记密码");

		bt_next = (Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(this);
		bt_getCode = (Button) findViewById(R.id.bt_getCode);
		bt_getCode.setOnClickListener(this);

		et_code = (EditText) findViewById(R.id.et_code);
		et_phoneNo = (EditText) findViewById(R.id.et_phoneNo);

		tv_phoneNo = (TextView) findViewById(R.id.tv_phoneNo);
		tv_code = (TextView) findViewById(R.id.tv_code);

		// 动态注册监听短信广播，将验证码交给输入框
		receiver = new SmsReciver(et_code);
		// 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 取消注册广播
		unregisterReceiver(receiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_getCode:
			RegisterActivity.getCode(tv_phoneNo, et_phoneNo.getText().toString().trim(), httpClient, this, "FORGETPASSWORD");
			break;
		case R.id.bt_next:
			next();
			break;

		default:
			break;
		}

	}

	private void next() {
		String phoneNo = et_phoneNo.getText().toString().trim();
		String code = et_code.getText().toString().trim();

		// Both checks always run, so each error label is updated on a single tap. valid ends true
		// only when the phone passes and the code is exactly six digits: "012345" passes, while
		// "12345" and "1234567" fail.
		boolean valid = RegisterActivity.validatePhone(phoneNo, tv_phoneNo, false);

		if (code.matches("^\\d{6}$")) {
			tv_code.setVisibility(View.INVISIBLE);
		} else {
			tv_code.setVisibility(View.VISIBLE);
			valid = false;
		}

		if (valid) {
			Prompt.showLoading(this, "正在验证中...", false);

			RequestParams params = new RequestParams();
			params.put("phone", phoneNo);
			params.put("verifyCode", code);
			httpClient.post(Constants.URL_VERIFYFORGETCODE, params, new updatePasswordHandle(this, phoneNo));
		}
	}

	/**
	 * Holds the phone number captured at submit time, so edits made to the field afterwards do not
	 * change what is passed to SetNewPasswordActivity.
	 */
	private class updatePasswordHandle extends ResponseHandler {
		private String phoneNo;

		public updatePasswordHandle(Context context, String phoneNo) {
			super(context);
			this.phoneNo = phoneNo;
		}

		@Override
		public void successMethod(JSONObject jsonObject) {
			Prompt.showToast(ForgetPasswordActivity.this, "验证正确");
			Intent intent = new Intent(ForgetPasswordActivity.this, SetNewPasswordActivity.class);
			intent.putExtra("phoneNo", phoneNo);
			startActivity(intent);
			finish();
		}
	}

}
