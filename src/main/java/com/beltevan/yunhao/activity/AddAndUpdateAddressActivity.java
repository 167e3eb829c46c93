/*
 * Form for creating or editing a delivery address. A JSON address passed as the data extra
 * prefills the form, shows delete, and makes saves go to the edit URL with the address id. Without
 * that extra, saving creates a new address. The area comes from a picker started with request code
 * 1, whose result sets both the area text and the district code. Every successful server reply
 * shows a toast, sets result 1 and finishes, so the caller can reload.
 */
package com.beltevan.yunhao.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beltevan.Prompt;
import com.beltevan.bll.Constants;
import com.beltevan.yunhao.social.ResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galtedex.HttpclientUtil;
import com.galtedex.R;
import com.galtedex.Util;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_addandupdateaddress)
public class AddAndUpdateAddressActivity extends BaseActivity {

	@ViewById
	TextView tv_area, tv_delete;
	@ViewById
	EditText et_name, et_phoneNo, et_address;

	@Extra
	String data;
	/**
	 * Parsed address being edited; null in create mode, and that null check decides between create
	 * and edit.
	 */
	private JSONObject obj;
	/**
	 * Stays null until prefilled or picked, and saving is refused while it is null.
	 */
	private Integer districtCode;

	@AfterViews
	public void init() {
		Util.getInstance().setHeadView(this, "编辑收货人");
		if (!TextUtils.isEmpty(data)) {
			try {
				obj = new JSONObject(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			tv_delete.setVisibility(View.VISIBLE);
			// Spaces are stripped from the district name before it is shown.
			tv_area.setText(obj.optString("receiverDistrictName").replaceAll(
					" ", ""));
			et_name.setText(obj.optString("receiverName"));
			et_phoneNo.setText(obj.optString("receiverPhone"));
			et_address.setText(obj.optString("receiverAddress"));
			// optInt gives 0 when the field is missing, which still counts as a chosen district.
			districtCode = obj.optInt("receiverDistrictCode");
		}
	}

	@Click({ R.id.ll_area, R.id.tv_save, R.id.tv_delete })
	public void myClick(View view) {
		switch (view.getId()) {
		case R.id.ll_area:
			startActivityForResult(new Intent(this,
					SelectAddressActivity_.class), 1);
			break;
		case R.id.tv_save:
			addOrUpdate();
			break;
		case R.id.tv_delete:
			deleteAddress();
			break;
		}
	}

	private void deleteAddress() {
		new AlertDialog.Builder(this).setMessage("是否删除该地址")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						RequestParams params = new RequestParams();
						// Deletion is keyed by the id of the address that was passed in.
						params.put("id", obj.optString("id"));
						HttpclientUtil
								.post(Constants.URL_DELETEADDRESSITEMBYID,
										params,
										new AddressResponse(
												AddAndUpdateAddressActivity.this,
												"删除"));
					}
				}).setNegativeButton("取消", null).show();

	}

	private void addOrUpdate() {
		String area = tv_area.getText().toString().trim();
		String name = et_name.getText().toString().trim();
		String phone = et_phoneNo.getText().toString().trim();
		String address = et_address.getText().toString().trim();
		// Fields are checked in on-screen order, and only the first failure is shown.
		if (TextUtils.isEmpty(area) || districtCode == null) {
			Prompt.showToast(this, "请选择区域");
		} else if (TextUtils.isEmpty(name)) {
			Prompt.showToast(this, "请输入收货人名称");
		} else if (!Util.getInstance().validPhone(phone)) {
			Prompt.showToast(this, "请输入正确的电话号码");
		} else if (TextUtils.isEmpty(address)) {
			Prompt.showToast(this, "请输入详细地址");
		} else {
			RequestParams params = new RequestParams();
			String url = Constants.URL_CREATEADDRESSITEM;
			params.put("receiverDistrictCode", districtCode);
			params.put("receiverAddress", address);
			params.put("receiverName", name);
			params.put("receiverPhone", phone);
			// Editing reuses the same parameters plus the existing id, sent to the edit URL.
			if (obj != null) {
				params.put("id", obj.optString("id"));
				url = Constants.URL_EDITADDRESSITEM;
			}
			Prompt.showLoading(this, "正在保存数据");
			// The action word ("添加" add or "修改" modify) becomes the success toast, e.g. "修改成功".
			HttpclientUtil.post(url, params, new AddressResponse(this,
					obj == null ? "添加" : "修改"));
		}
	}

	@OnActivityResult(1)
	void onResult(final int resultCode, @OnActivityResult.Extra final String area,
			@OnActivityResult.Extra final int code) {
		// The picker must return result code 1 with the area and code extras for the choice to
		// apply.
		if (resultCode == 1) {
			districtCode = code;
			tv_area.setText(area);
		}
	}

	private class AddressResponse extends ResponseHandler {
		private String msg;

		public AddressResponse(Context context, String msg) {
			super(context);
			this.msg = msg;
		}

		@Override
		public void successMethod(JSONObject jsonObject) {
			Prompt.showToast(AddAndUpdateAddressActivity.this, msg + "成功");
			// Result 1 is what the address list checks before reloading.
			setResult(1);
			finish();
		}

	}
}
