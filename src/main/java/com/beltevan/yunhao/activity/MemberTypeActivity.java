/*
 * Lists the membership certification types found in the JSON string passed as the obj extra. A row
 * click starts the next screen through Util.getStartIntent with the parsed object and the launch
 * extras, then closes this one. The string is parsed once in init and kept in object for both
 * display and the click handler.
 */
package com.beltevan.yunhao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtedex.R;
import com.galtedex.Util;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_member_type)
public class MemberTypeActivity extends BaseActivity {
	@Extra
	String obj;
	JSONObject object;

	@ViewById
	TextView tv_ordinaryName, tv_ordinaryDes, tv_qhtName, tv_qhtDes,
			tv_jxcName, tv_jxcDes, tv_jxc2Name, tv_jxc2Des;
	@ViewById
	RelativeLayout rl_qht, rl_jxc, rl_jxc2;
	@ViewById
	View vw_qht, vw_jxc, vw_jxc2;

	@AfterViews
	public void init() {
		Util.getInstance().setHeadView(this, "会员身份");
		try {
			object = new JSONObject(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		display();
	}

	@Click({ R.id.rl_ordinary, R.id.rl_qht, R.id.rl_jxc, R.id.rl_jxc2 })
	public void myClick(View v) {
		Bundle bundle=getIntent().getExtras();
		// Any row except the ordinary one adds sencha=true to the extras passed on, which is what
		// makes MainActivity show its sencha tab.
		if (v.getId() != R.id.rl_ordinary){
			bundle.putBoolean("sencha", true);
		}
		startActivity(Util.getInstance().getStartIntent(object,bundle, this));
		finish();
	}

	private void display() {
		JSONArray types = object.optJSONArray("certifications");
		for (int i = 0; i < types.length(); i++) {
			JSONObject obj = types.optJSONObject(i);
			String type = obj.optString("type");
			String name = obj.optString("typeDisplay");
			String des = obj.optString("typeDesc");
			// MEMBER only fills the ordinary row's text; QHT_ORG and JXC_PRODUCT_ORG reveal their
			// rows and dividers. Any other type goes to the jxc2 row, so when several unknown
			// types appear the last one wins.
			if (type.equals("MEMBER")) {
				tv_ordinaryName.setText(name);
				tv_ordinaryDes.setText(des);
			} else if (type.equals("QHT_ORG")) {
				rl_qht.setVisibility(View.VISIBLE);
				tv_qhtName.setText(name);
				tv_qhtDes.setText(des);
				vw_qht.setVisibility(View.VISIBLE);
			} else if (type.equals("JXC_PRODUCT_ORG")) {
				rl_jxc.setVisibility(View.VISIBLE);
				vw_jxc.setVisibility(View.VISIBLE);
				tv_jxcName.setText(name);
				tv_jxcDes.setText(des);
			} else {
				rl_jxc2.setVisibility(View.VISIBLE);
				vw_jxc2.setVisibility(View.VISIBLE);
				tv_jxc2Name.setText(name);
				tv_jxc2Des.setText(des);
			}
		}
	}

}
