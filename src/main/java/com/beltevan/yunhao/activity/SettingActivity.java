/*
 * Settings screen titled 设置 whose tv_about row opens AboutActivity_.
 */
package com.beltevan.yunhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galtedex.R;
import com.galtedex.Util;

public class SettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		Util.getInstance().setHeadView(this, "设置");
		// tv_about must exist in activity_setting; otherwise findViewById returns null and this
		// call throws.
		findViewById(R.id.tv_about).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this, AboutActivity_.class));
			}
		});
	}
}
