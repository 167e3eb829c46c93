/*
 * Final step of a password reset. It reads the phone number passed in the "phoneNo" extra and
 * checks the two password fields. When both checks pass, it posts the phone and new password to
 * the reset URL. On success it shows a toast and closes. Each check toggles its own tip view, so
 * both tips can show after one tap.
 */
package com.beltevan.yunhao.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beltevan.Prompt;
import com.beltevan.bll.Constants;
import com.beltevan.yunhao.social.ResponseHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.galtedex.R;
import com.galtedex.Util;

import org.json.JSONObject;

/**
 * @describe 作用:输入新密码*/
public class SetNewPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText et_newPass, et_configNewPass;
	private Button bt_next;
	private TextView tv_tip, tv_configTip;
	/**
	 * Taken from the launching intent and sent as the "phone" parameter. It is never edited on
	 * this screen.
	 */
	private String phoneNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setnewpassword);
		init();
	}

	private void init() {
		phoneNo = getIntent().getStringExtra("phoneNo");
		Util.getInstance().setHeadView(SetNewPasswordActivity.this, "新密码");
		et_newPass = (EditText) findViewById(R.id.et_newPass);
		et_configNewPass = (EditText) findViewById(R.id.et_configNewPass);
		bt_next = (Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(this);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		tv_configTip = (TextView) findViewById(R.id.tv_configTip);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			next();
			break;
		}
	}

	private void next() {
		String newPass = et_newPass.getText().toString().trim();
		String configPass = et_configNewPass.getText().toString().trim();
		// A flag instead of early returns, so both checks always run and each tip is refreshed.
		boolean valid = true;
		if (newPass.length() < 6 || configPass.length() > 20) {
			tv_tip.setVisibility(View.VISIBLE);
			valid = false;
		} else {
			// INVISIBLE rather than GONE keeps the tip's space, so the layout does not shift as
			// tips come and go.
			tv_tip.setVisibility(View.INVISIBLE);
		}
		// Compared after trimming, so "abc123 " and "abc123" count as matching.
		if (!configPass.equals(newPass)) {
			tv_configTip.setVisibility(View.VISIBLE);
			valid = false;
		} else {
			tv_configTip.setVisibility(View.INVISIBLE);
		}
		if (valid) {
			Prompt.showLoading(this, "正在修改...", false);
			// Builds a fresh client for this one request; the loading prompt shown above stays
			// until the handler responds.
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("phone", phoneNo);
			params.put("newPassword", newPass);
			httpClient.post(Constants.URL_RESETPASSWORD, params,
					new resetPassHandler(SetNewPasswordActivity.this));
		}
	}

	private class resetPassHandler extends ResponseHandler {

		public resetPassHandler(Context context) {
			super(context);
		}

		/**
		 * Runs only when ResponseHandler reports success; the screen then closes and the user
		 * stays on the previous step's stack.
		 */
		@Override
		public void successMethod(JSONObject jsonObject) {
			Prompt.showToast(SetNewPasswordActivity.this, "修改成功");
			finish();
		}
	}
}
