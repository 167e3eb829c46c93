/*
 * Signs the user in and opens the next screen. onCreate starts the location service, fills in the
 * saved username and the Base64-decoded saved password, and wires up the login, register and
 * forgot-password buttons. A successful login builds DemoApplication.loginUser from the returned
 * profile and passes along any push payload from the launching intent. It then opens either
 * member-type selection or the start screen chosen by Util. The location service is stopped on
 * destroy unless a login has succeeded.
 */
package com.beltevan.yunhao.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Volley;
import com.zalmevik.domain.User;
import com.beltevan.CallBack;
import com.beltevan.DemoApplication;
import com.beltevan.Prompt;
import com.beltevan.bll.LocationBLL;
import com.beltevan.bll.LoginBLL;
import com.galtedex.R;
import com.galtedex.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	EditText user;
	EditText pass;
	/**
	 * Cleared on a successful login, so that onDestroy leaves the location service running for the
	 * screens that follow.
	 */
	boolean stopLocation = true;
	RequestQueue queue;
	/**
	 * The latest launching intent; onNewIntent replaces it, so a push extra that arrives while
	 * this activity is alive is still seen at login.
	 */
	private Intent i = null;
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		i = intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A static reference kept only while this activity exists; onDestroy clears it.
		DemoApplication.loginActivity = this;
		i = getIntent();
		setContentView(R.layout.activity_login);
		startService(new Intent(this, LocationBLL.class));
		queue = Volley.newRequestQueue(this);
		SharedPreferences sp = getSharedPreferences("userInfo",MODE_PRIVATE);
		user = (EditText) findViewById(R.id.eAccount);
		user.setText(sp.getString("username", ""));
		pass = (EditText) findViewById(R.id.ePass);
		// The saved password is stored Base64-encoded and is decoded here before it is shown.
		pass.setText(new String(Base64.decode(sp.getString("pass", ""),Base64.DEFAULT)));
		findViewById(R.id.login).setOnClickListener(clickListener);
		findViewById(R.id.registerText).setOnClickListener(clickListener);
		tv_forgetpassword = (TextView)findViewById(R.id.tv_forgetpassword);
		tv_forgetpassword.setOnClickListener(clickListener);
	}
	
	private TextView tv_forgetpassword;
	View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.login:
				login();
				break;
			case R.id.tv_forgetpassword:
				startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
				break;
			case R.id.registerText:
				regireset();
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DemoApplication.loginActivity = null;
		if(stopLocation){
			stopService(new Intent(this, LocationBLL.class));
		}
	}
	
	private void regireset(){
		startActivity(new Intent(this, RegisterActivity.class));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// A first back press ends the whole process, not just this activity; repeats from a held
		// key go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			finish();
			System.exit(0);
			result = true;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * 登陆验证
	 */
	protected void login(){
		// Starting the service again on each attempt keeps location running even if it was stopped
		// after onCreate.
		startService(new Intent(this, LocationBLL.class));
		final String userName = user.getText().toString().trim();
		String pass = this.pass.getText().toString().trim();
		
		// Both fields were trimmed above, so input made only of spaces counts as empty.
		if(TextUtils.isEmpty(pass) || TextUtils.isEmpty(userName)){
			Prompt.showToast(this, "请输入完整的登陆信息");
			return;
		}
		
		LoginBLL bll = new LoginBLL(this, queue);
		bll.login(userName, pass, new CallBack<JSONObject>() {
			@Override
			public void run(boolean isError, JSONObject t) {
				if(isError == false){
					stopLocation = false;
					JSONObject info = t.optJSONObject("profile");
					Bundle bundle = new Bundle();
					DemoApplication.loginUser = new User();
					DemoApplication.loginUser.setUsername(info.optString("imUsername"));
					DemoApplication.loginUser.setNick(info.optString("nickname"));
					DemoApplication.loginUser.setPhoneNo(userName);
					DemoApplication.loginUser.setAvatar(info.optString("avatar"));
					// The push payload is passed along only when the launching intent has isPush
					// set to true.
					if(i!=null&&i.getBooleanExtra("isPush", false)){
						bundle.putString("push", i.getStringExtra("push"));
					}
					JSONArray certifications = t.optJSONArray("certifications");
					// Any count other than exactly one certification, zero or several, stores the
					// array globally and opens MemberTypeActivity_ with the whole response. The
					// return stops the default start screen from opening as well.
					if(certifications.length()!=1){
						DemoApplication.certifications = certifications;
						Intent intent = new Intent(LoginActivity.this, MemberTypeActivity_.class);
						bundle.putString("obj", t.toString());
						intent.putExtras(bundle);
						startActivity(intent);
						return;
					}
					startActivity(Util.getInstance().getStartIntent(t,bundle,LoginActivity.this));
				}
			}
		});
	}
}
