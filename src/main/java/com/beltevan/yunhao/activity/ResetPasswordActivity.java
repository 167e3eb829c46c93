/*
 * Reset-password screen that shows its layout, colours its title in two halves and closes when the
 * left header button is pressed.
 */
package com.beltevan.yunhao.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galtedex.R;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
	private Button bt_left;
	private TextView tv_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpassword);
		init();
	}
	
	private void init(){
		bt_left=(Button) findViewById(R.id.bt_left);
		bt_left.setOnClickListener(this);
		tv_title=(TextView) findViewById(R.id.tv_title);
		headSetTitle();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_left:
			// The back button just closes the activity and returns no result.
			finish();
			break;

		default:
			break;
		}
	}
	/**
	 * The four-character title is split at index 2: characters 0 and 1 get the first colour and
	 * characters 2 and 3 get the second.
	 */
	private void headSetTitle() {

		SpannableString spanString = new SpannableString("重置密码");
		ForegroundColorSpan span1 = new ForegroundColorSpan(
				Color.parseColor("#56b7ec"));
		ForegroundColorSpan span2 = new ForegroundColorSpan(
				Color.parseColor("#f13e56"));

		spanString.setSpan(span1, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(span2, 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_title.append(spanString);
	}
}
