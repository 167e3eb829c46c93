/*
 * Looks up a contact by phone number. When the server returns exactly one match, it opens the
 * contact info screen with that contact's fields and isAdd set to true. The activity creates its
 * own Volley queue in onCreate and stops it in onDestroy, and passes it to the lookup object.
 * Going back clears the contacts fragment's static refresh flag before finishing.
 */
package com.beltevan.yunhao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Volley;
import com.beltevan.CallBack;
import com.beltevan.Prompt;
import com.beltevan.bll.ContactsBLL;
import com.beltevan.yunhao.social.FragmentContacts;
import com.galtedex.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddContactsActivity extends Activity implements OnClickListener {
	private Button btn_back;
	private Button searchContacts;//查询联系人
	/**
	 * Owned by this activity; requests made through the lookup object run on it until onDestroy
	 * stops it.
	 */
	private RequestQueue queue;
	private TextView phoneNo;
	private JSONArray contactsDatas;//搜索结果

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcontacts);
		queue = Volley.newRequestQueue(this);
		btn_back = (Button) findViewById(R.id.btnLeft);
		btn_back.setOnClickListener(this);
		searchContacts = (Button) findViewById(R.id.searchContacts);
		searchContacts.setOnClickListener(this);
		phoneNo = (TextView) findViewById(R.id.phoneNo);
	}

	@Override
	protected void onDestroy() {
		queue.stop();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			// Sets the static flag on the contacts fragment before leaving.
			FragmentContacts.refresh = false;
			finish();
			break;
		case R.id.searchContacts:
			searchContacts();
			break;
		}
	}
	
	/**
	 * 添加联系人
	 * 根据电话号码查询联系人
	 */
	private void searchContacts() {
		String phone = phoneNo.getText().toString().trim();
		// An empty number shows a toast and sends no request.
		if(TextUtils.isEmpty(phone)){
			Prompt.showToast(this, "电话号码不能为空");
		}else{
			Prompt.showLoading(this, "正在查询联系人...");
			ContactsBLL bll = new ContactsBLL(this,queue);
			bll.findContactByPhoneNumber(new CallBack<JSONObject>() {
				@Override
				public void run(boolean isError, JSONObject t) {
					// On error no message is shown here, but the loading dialog is still hidden
					// below.
					if(!isError){
						//搜索结果
						contactsDatas = t.optJSONArray("list");
						// Zero or several matches both show the "not found" toast; only a single
						// match opens the info screen.
						if(contactsDatas.length()==1){
							String name = contactsDatas.optJSONObject(0).optString("ownerName");
							String imagePath = contactsDatas.optJSONObject(0).optString("avatar");
							String phoneNumber = contactsDatas.optJSONObject(0).optString("phoneNumber");
							String id = contactsDatas.optJSONObject(0).optString("id");
							String unionCardId = contactsDatas.optJSONObject(0).optString("unionCardId");
							Intent intent = new Intent(AddContactsActivity.this,ContactInfoActivity.class);
							intent.putExtra("name", name);
							intent.putExtra("id", id);
							intent.putExtra("imagePath", imagePath);
							intent.putExtra("phoneNumber", phoneNumber);
							intent.putExtra("unionCardId", unionCardId);
							intent.putExtra("isAdd", true);
							startActivity(intent);;
						}else{
							Prompt.showToast(AddContactsActivity.this, "没有找到对应的联系人");
						}
					}
					// Runs on both success and error, so the loading dialog always closes.
					Prompt.hideLoading();
				}
			}, phone);
		}
	}
}
