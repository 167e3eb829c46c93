package com.galtedex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.beltevan.DemoApplication;
import com.beltevan.yunhao.activity.MainActivity;
import com.beltevan.yunhao.activity.PersonalDealActivity;
import com.beltevan.yunhao.activity.SelectShopActivity;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONObject;

public class Util {
	private static Util instance;

	public static Util getInstance() {
		if (instance == null) {
			instance = new Util();
		}
		return instance;
	}

	/**
	 * Fills the head bar: tv_title gets the title and iv_back finishes the activity.
	 */
	public void setHeadView(final Activity activity, String title) {
		setTitle(title, (TextView) activity.findViewById(R.id.tv_title));
		activity.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	public void setTitle(String title, TextView textView) {
		textView.setText(title);
	}

	public int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public int getWindowHeight(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	/**
	 * The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits.
	 */
	public String md5Raw(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public void callPhone(String phone, Context context) {
		context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
	}

	/**
	 * An amount such as "12.00元" with the number larger than the unit.
	 */
	public SpannableString getMoney(String money) {
		SpannableString span = new SpannableString(money);
		span.setSpan(new RelativeSizeSpan(1.3f), 0, money.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	/**
	 * A mobile number, or a fixed-line number with or without its area code.
	 */
	public boolean validPhone(String phone) {
		return MatcheUtil.matchePhone(phone) || phone.matches("^(0\\d{2,3}-?)?\\d{7,8}$");
	}

	public void openKeyboard(Context context, EditText editText) {
		editText.requestFocus();
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText,
				InputMethodManager.SHOW_IMPLICIT);
	}

	public static void closeKeyboard(Activity activity) {
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	/**
	 * Full-width characters to half-width.
	 */
	public String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}

	/**
	 * A new array holding the rows of first and then of second; a missing array adds nothing.
	 */
	public JSONArray pushArray(JSONArray first, JSONArray second) {
		JSONArray result = new JSONArray();
		for (JSONArray array : new JSONArray[] { first, second }) {
			for (int i = 0; array != null && i < array.length(); i++) {
				result.put(array.opt(i));
			}
		}
		return result;
	}

	public JSONArray removeArray(JSONArray array, int position) {
		JSONArray result = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			if (i != position) {
				result.put(array.opt(i));
			}
		}
		return result;
	}

	public byte[] bitMap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * The screen after login. loginUser's shops are qhtMembers then recommendMembers, and its
	 * shopId is orgId when there are none. A profile without nickname goes first to
	 * PersonalDealActivity; otherwise several shops open SelectShopActivity, and one shop (its
	 * card as shopData) or none opens MainActivity. The extras travel on.
	 */
	public Intent getStartIntent(JSONObject response, Bundle extras, Context context) {
		JSONArray shops = pushArray(response.optJSONArray("qhtMembers"), response.optJSONArray("recommendMembers"));
		if (shops.length() == 0) {
			DemoApplication.loginUser.setShopId(response.optString("orgId"));
		}
		DemoApplication.loginUser.setShops(shops);
		Intent intent;
		if (TextUtils.isEmpty(response.optJSONObject("profile").optString("nickname"))) {
			intent = new Intent(context, PersonalDealActivity.class);
		} else if (shops.length() > 1) {
			intent = new Intent(context, SelectShopActivity.class);
			intent.putExtra("moreMember", true);
		} else {
			if (shops.length() == 1) {
				DemoApplication.shopData = shops.optJSONObject(0);
				DemoApplication.loginUser.setShopId(DemoApplication.shopData.optString("shopId"));
			}
			intent = new Intent(context, MainActivity.class);
		}
		intent.putExtras(extras);
		return intent;
	}
}
