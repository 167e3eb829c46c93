/*
 * Registration screen that collects a phone number, SMS code, password and an optional referrer
 * phone, checks them locally with on-screen tips, and posts them to the register endpoint. onClick
 * sends the code button to the static getCode and the next button to next(), which only posts when
 * every field check passes and the agreement box is ticked. On success registerHandler fills the
 * shared DemoApplication login state, saves the credentials in the "userInfo" preferences,
 * registers a push token, and opens the shop-selection or main screen depending on how many shops
 * the response lists. setTip makes the terms part of the agreement text tappable.
 */
package com.beltevan.yunhao.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmevik.domain.User;
import com.beltevan.CallBack;
import com.beltevan.DemoApplication;
import com.beltevan.Prompt;
import com.beltevan.bll.Constants;
import com.beltevan.bll.SetPushTokenBLL;
import com.beltevan.yunhao.social.ResponseHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.galtedex.MatcheUtil;
import com.galtedex.R;
import com.galtedex.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_tip,tv_phoneTip,tv_passwordTip,tv_code,tv_reference,tv_referencePhone;
	private CheckBox cb_tip;
	private EditText et_phoneNo, et_code, et_password, et_reference;
	/**
	 * One client carries both requests from this screen: the verification-code request and the
	 * register request.
	 */
	private AsyncHttpClient httpClient;
	private Button bt_next,bt_getCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		init();
	}

	/**
	 * Looks up the views and makes this activity the click listener for the next and get-code
	 * buttons; setTip must run after tv_tip is found because it appends to that view.
	 */
	private void init() {
		httpClient = new AsyncHttpClient();
		Util.getInstance().setHeadView(this, "注册");

		et_phoneNo = (EditText) findViewById(R.id.et_phoneNo);

		tv_tip = (TextView) findViewById(R.id.tv_tip);
		setTip();

		cb_tip = (CheckBox) findViewById(R.id.cb_tip);

		bt_next = (Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(this);

		et_phoneNo = (EditText) findViewById(R.id.et_phoneNo);
		et_code = (EditText) findViewById(R.id.et_code);
		et_password = (EditText) findViewById(R.id.et_password);
		et_reference = (EditText) findViewById(R.id.et_reference);

		tv_phoneTip = (TextView) findViewById(R.id.tv_phoneTip);
		tv_passwordTip = (TextView) findViewById(R.id.tv_passwordTip);
		tv_reference = (TextView) findViewById(R.id.tv_reference);
		tv_referencePhone = (TextView) findViewById(R.id.tv_referencePhone);
		bt_getCode = (Button) findViewById(R.id.bt_getCode);
		bt_getCode.setOnClickListener(this);
		tv_code = (TextView) findViewById(R.id.tv_code);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			next();
			break;
		case R.id.bt_getCode:
			// Sends the trimmed phone number with type "REGISTER". If getCode rejects the number,
			// only tv_phoneTip is shown and no request goes out.
			getCode( tv_phoneTip,et_phoneNo.getText().toString().trim(),httpClient,this,"REGISTER");
			break;
		default:
			break;
		}
	}
	/**
	 * Shows textView when the phone is invalid and hides it otherwise, and returns the same
	 * verdict. With enabledNull an empty value counts as valid; without it, an empty value fails
	 * like a non-matching number. For example, ("", tip, true) returns true with the tip hidden,
	 * while ("", tip, false) returns false with the tip shown.
	 */
	public static boolean validatePhone(String phone,TextView textView,boolean enabledNull){
		boolean result=true;
		if(enabledNull){
			if(TextUtils.isEmpty(phone)){
				textView.setVisibility(View.INVISIBLE);
				return true;
			}
		}
		if (TextUtils.isEmpty(phone)||!MatcheUtil.matchePhone(phone)) {
			textView.setVisibility(View.VISIBLE);
			result=false;
		}else{
			textView.setVisibility(View.INVISIBLE);
		}
		return result;
	}

	private void next(){
		String phoneNo=et_phoneNo.getText().toString().trim(),password=et_password.getText().toString().trim(),code=et_code.getText().toString().trim(),reference=et_reference.getText().toString().trim();
		// every field is checked so that all error tips are updated at once
		boolean phoneValid=validatePhone(phoneNo,tv_phoneTip,false);
		// The referrer is optional, so an empty value passes here.
		boolean refer=validatePhone(reference,tv_reference,true);
		// A referrer equal to the user's own phone fails with its own tip. The else branch clears
		// that tip after an earlier rejection.
		if(refer&&reference.equals(phoneNo)){
			tv_referencePhone.setVisibility(View.VISIBLE);
			refer=false;
		}else{
			tv_referencePhone.setVisibility(View.INVISIBLE);
		}
		boolean valid=phoneValid&&refer;
		// The code must be exactly six digits: "123456" passes, while "12345" or "12a456" shows
		// tv_code.
		if(code.matches("^\\d{6}$")){
			tv_code.setVisibility(View.INVISIBLE);
		}else{
			tv_code.setVisibility(View.VISIBLE);
			valid=false;
		}
		// The length is checked after trim over the inclusive range 6 to 20: 5 characters fail, 6
		// and 20 pass, and 21 fail.
		if(password.length()<6||password.length()>20){
			tv_passwordTip.setVisibility(View.VISIBLE);
			valid=false;
		}else{
			tv_passwordTip.setVisibility(View.INVISIBLE);
		}
		// The agreement box is looked at only after all field checks pass, so its toast appears
		// only when the fields are valid.
		if(valid){
			if(cb_tip.isChecked()){
				Prompt.showLoading(this,"正在注册中...",false);
				RequestParams params=new RequestParams();
				params.put("phone", phoneNo);
				params.put("verifyCode", code);
				params.put("password", password);
				params.put("recommendPhone", reference);
				// Build.VERSION.SDK is the API level as a string. appVersion is null when
				// getVersion fails.
				params.put("platformVersion", Build.VERSION.SDK);
				params.put("platform", "ANDROID");
				params.put("appVersion", getVersion());
				// The handler receives the trimmed phone and password so that the success path can
				// store them.
				httpClient.post(Constants.URL_REGISTER, params, new registerHandler(this,phoneNo,password));
			}else{
				Prompt.showToast(this, "请勾选承诺书");
			}
		}
	}
	
	/**
	 * Reads versionName from this app's own package and returns null when the lookup throws
	 * NameNotFoundException.
	 */
	public String getVersion() {
		PackageManager pm = getPackageManager();
		PackageInfo pi;
		String result=null;
		try {
			pi = pm.getPackageInfo(getPackageName(), 0);
			result=pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Handles the register response. It keeps the submitted phone and password because
	 * successMethod saves them and sets the phone as the login user's number.
	 */
	private class registerHandler extends ResponseHandler{
		private Context context;
		private String userName,password;
		
		public registerHandler(Context context,String userName,String password) {
			super(context);
			this.context=context;
			this.userName=userName;
			this.password=password;
		}

		@Override
		public void successMethod(JSONObject json) {
			Prompt.showToast(RegisterActivity.this, "注册成功");
			// The "msg" field of the success response becomes the session token held in
			// DemoApplication.
			DemoApplication.token=json.optString("msg");
			SharedPreferences sp=context.getSharedPreferences("userInfo", MODE_PRIVATE);
			// The password is stored Base64-encoded with DEFAULT flags, so the encoded text ends
			// in a line break. It sits next to the username in the private "userInfo" preferences,
			// and commit writes synchronously.
			sp.edit().putString("username", userName).putString("pass", new String(Base64.encode(password.getBytes(), Base64.DEFAULT))).commit();
			Bundle bundle=new Bundle();
			// The nested "profile" object supplies the IM username, nickname and avatar copied
			// into a new login user.
			JSONObject info=json.optJSONObject("profile");
			DemoApplication.loginUser=new User();
			DemoApplication.loginUser.setUsername(info.optString("imUsername"));
			DemoApplication.loginUser.setNick(info.optString("nickname"));
			DemoApplication.loginUser.setAvatar(info.optString("avatar"));
			DemoApplication.loginUser.setPhoneNo(userName);
			// The shop list is whatever Util.pushArray builds from qhtMembers and
			// recommendMembers. Its length decides the shop id and the next screen below.
			JSONArray array = Util.getInstance().pushArray(
					json.optJSONArray("qhtMembers"),
					json.optJSONArray("recommendMembers"));
			// When there are no member entries, orgId from the response is used as the shop id.
			if (array.length() == 0) {
				DemoApplication.loginUser.setShopId(json.optString("orgId"));
			}
			DemoApplication.loginUser.setShops(array);
					// Registers the push token for orgId. The callback is empty, so the outcome
					// does not affect navigation.
					new SetPushTokenBLL(RegisterActivity.this, queue,
							new String[] { json.optString("orgId") })
							.setPushToken(new CallBack<JSONObject>() {

								@Override
								public void run(boolean isError, JSONObject t) {
								}
							});
					Intent intent;
					// With more than one shop the user picks one in SelectShopActivity
					// (moreMember=true). With exactly one, its "shopId" is set and MainActivity
					// opens. With none, MainActivity opens using the orgId set above.
					if (array.length() > 1) {
						intent = new Intent(RegisterActivity.this,
								SelectShopActivity.class);
						intent.putExtra("moreMember", true);
					} else if (array.length() == 1) {
						DemoApplication.loginUser.setShopId(array.optJSONObject(
								0).optString("shopId"));
						intent = new Intent(RegisterActivity.this,
								MainActivity.class);
					} else {
						intent = new Intent(RegisterActivity.this,
								MainActivity.class);
					}
					startActivity(intent);
					// Finishing takes the registration screen off the back stack.
					RegisterActivity.this.finish();
		}
	}
	
	/**
	 * The 17-character agreement text is split at index 8. Characters 0 to 7 are grey and
	 * characters 8 to 16 form a clickable span. LinkMovementMethod is needed for taps to reach
	 * MyClickableSpan.
	 */
	private void setTip() {

		SpannableString spanString = new SpannableString("我已阅读并且同意使用条款和隐私政策");
		ForegroundColorSpan span1 = new ForegroundColorSpan(
				Color.parseColor("#8A8A8A"));
		ForegroundColorSpan span2 = new ForegroundColorSpan(
				Color.parseColor("#56b7ec"));

		spanString.setSpan(span1, 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new MyClickableSpan(), 8, 17,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_tip.append(spanString);
		tv_tip.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Opens ProtocolActivity on tap and draws the span in the paint's link colour with an
	 * underline.
	 */
	private class MyClickableSpan extends ClickableSpan {

		@Override
		public void onClick(View widget) {
			startActivity(new Intent(RegisterActivity.this,
					ProtocolActivity.class));
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(true);
		}

	}
	/**
	 * Static, and takes its tip view, client and context as arguments, so it uses no state of this
	 * activity. type names the purpose of the code. Nothing is sent when validatePhone rejects the
	 * number, and success gives only a toast.
	 */
	public static void getCode(final TextView textView,String phoneNo,AsyncHttpClient httpClient,final Context context,String type){
		if(validatePhone( phoneNo,textView,false)){
			Prompt.showLoading(context,"正在获取验证码...",false);
			RequestParams params=new RequestParams();
			params.put("phone", phoneNo);
			params.put("type", type);
			httpClient.post(Constants.URL_SENDVERIFYCODE, params,new ResponseHandler(context) {
				
				@Override
				public void successMethod(JSONObject json) {
					Prompt.showToast(context, "验证码已发送");
				}
			});
		}
	}
}
