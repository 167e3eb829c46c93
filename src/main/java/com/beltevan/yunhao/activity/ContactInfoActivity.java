/*
 * Shows one contact's avatar, name and phone number taken from Intent extras, and lets the user
 * add or delete that contact through ContactsBLL. The boolean "isAdd" extra decides whether the
 * add or the delete button is made visible. Both actions send the unionCardId extra, and on
 * success both set FragmentContacts.refresh and open SocialActivity. The loading prompt is hidden
 * after each call, whether it failed or not.
 */
package com.beltevan.yunhao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.ImageLoader;
import com.android.volley.NetworkImageView;
import com.beltevan.CallBack;
import com.beltevan.LruImageCache;
import com.beltevan.Prompt;
import com.beltevan.bll.ContactsBLL;
import com.beltevan.yunhao.social.FragmentContacts;
import com.galtedex.R;

import org.json.JSONObject;

/**
 * 联系人信息
 * 
 */
public class ContactInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private NetworkImageView img;

	private TextView tv_name;

	private TextView tv_phoneNumber;

	private Button btnLeft;

	private Button addContact;

	private Button deleteContact;

	/**
	 * Comes from the "unionCardId" extra and is passed unchanged to addContact and deleteContact.
	 */
	private String unionCardId;// 联系人id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactinfo);
		init();
	}

	private void init() {
		img = (NetworkImageView) findViewById(R.id.img);
		img.setDefaultImageResId(R.drawable.gelogo);
		img.setRound(true);
		tv_name = (TextView) findViewById(R.id.name);
		tv_phoneNumber = (TextView) findViewById(R.id.phoneNumber);

		btnLeft = (Button) findViewById(R.id.btnLeft);
		addContact = (Button) findViewById(R.id.addContact);
		deleteContact = (Button) findViewById(R.id.deleteContact);

		btnLeft.setOnClickListener(this);
		addContact.setOnClickListener(this);
		deleteContact.setOnClickListener(this);

		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		String imagePath = intent.getStringExtra("imagePath");
		String phoneNumber = intent.getStringExtra("phoneNumber");
		unionCardId = intent.getStringExtra("unionCardId");
		// A missing extra counts as false, so the delete button is shown by default.
		boolean isAdd = intent.getBooleanExtra("isAdd", false);
		// Only one of the two buttons is switched to visible; the other keeps the visibility set
		// in the layout.
		if (isAdd) {
			addContact.setVisibility(View.VISIBLE);
		} else {

			deleteContact.setVisibility(View.VISIBLE);
		}
		// The loader uses the request queue inherited from BaseActivity and the shared
		// LruImageCache; the gelogo resource set above is the default image.
		img.setImageUrl(imagePath, new ImageLoader(queue, LruImageCache
				.instance()));
		tv_name.setText(name);
		tv_phoneNumber.setText(phoneNumber);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.addContact:
			addContact();
			break;
		case R.id.deleteContact:
			deleteContact();
			break;
		default:
			break;
		}
	}

	/**
	 * 删除联系人
	 */
	private void deleteContact() {
		// Deletion asks for confirmation first; the loading prompt and request only start after
		// the positive button is pressed.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否确认删除该联系人？");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Prompt.showLoading(ContactInfoActivity.this, "正在删除联系人...");
				ContactsBLL contactsDAL = new ContactsBLL(
						ContactInfoActivity.this, queue);
				contactsDAL.deleteContact(new CallBack<JSONObject>() {

					@Override
					public void run(boolean isError, JSONObject t) {
						if (!isError) {
							Prompt.showToast(ContactInfoActivity.this, "删除成功");
							// Sets the static flag shared with FragmentContacts before
							// SocialActivity opens.
							FragmentContacts.refresh = true;
						
							// This screen is not finished, so it stays on the back stack under
							// SocialActivity.
							startActivity(new Intent(ContactInfoActivity.this,
									SocialActivity.class));
						}
						// Runs on both success and error, so the loading prompt never stays up
						// after the callback.
						Prompt.hideLoading();
					}
				}, unionCardId);
			}
		});
		// A null listener means Cancel only dismisses the dialog.
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * 添加联系人
	 */
	private void addContact() {
		// Unlike deletion, adding has no confirmation step.
		Prompt.showLoading(this, "正在添加联系人...");
		ContactsBLL contactsDAL = new ContactsBLL(this, queue);
		contactsDAL.addContact(new CallBack<JSONObject>() {

			@Override
			public void run(boolean isError, JSONObject t) {
				if (!isError) {
					Prompt.showToast(ContactInfoActivity.this, "添加成功");
					FragmentContacts.refresh = true;
					startActivity(new Intent(ContactInfoActivity.this,
							SocialActivity.class));
				}
				Prompt.hideLoading();
			}
		}, unionCardId);
	}
}
