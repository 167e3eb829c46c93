/*
 * Lists the user's saved addresses from the server and lets the user add new ones. Adding opens
 * the edit form with request code 1, and a result of 1 from it reloads the list. If the screen was
 * opened with an addressId or closeAble, tapping an item returns that address's JSON as the
 * address extra with result 1 and closes.
 */
package com.beltevan.yunhao.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.beltevan.Prompt;
import com.beltevan.bll.Constants;
import com.beltevan.yunhao.social.ResponseHandler;
import com.galtedex.HttpclientUtil;
import com.galtedex.R;
import com.galtedex.Util;
import com.galtedex.adapter.AddressManagerAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_addressmanager)
public class AddressManagerActivity extends BaseActivity {
	@Extra
	String addressId;
	@Extra
	boolean closeAble;
	@ViewById
	ListView lv_list;
	private AddressManagerAdapter adapter;

	@AfterViews
	public void init() {
		Util.getInstance().setHeadView(this, "常用地址");
		// The adapter starts without data; the list is filled when the server reply arrives.
		adapter = new AddressManagerAdapter(this, null, addressId);
		lv_list.setAdapter(adapter);
		refresh();
	}

	@ItemClick(R.id.lv_list)
	public void myClickItem(int position) {
		// Without either extra, the list is view-only and taps do nothing.
		if (addressId != null || closeAble) {
			Intent intent = new Intent();
			intent.putExtra("address", adapter.getItem(position).toString());
			setResult(1, intent);
			finish();
		}
	}

	private void refresh() {
		Prompt.showLoading(this, "正在获取地址");
		// Sent without parameters.
		HttpclientUtil.post(Constants.URL_findaddressitems, null, new AddressResponse(this));
	}

	@Click(R.id.tv_add)
	public void myClick() {
		startActivityForResult(new Intent(this, AddAndUpdateAddressActivity_.class), 1);
	}

	@OnActivityResult(1)
	void onResult(final int resultCode) {
		if (resultCode == 1) {
			refresh();
		}
	}

	private class AddressResponse extends ResponseHandler {

		public AddressResponse(Context context) {
			super(context);
		}

		@Override
		public void successMethod(JSONObject jsonObject) {
			// Replaces the adapter's data with the reply's list array.
			adapter.refresh(jsonObject.optJSONArray("list"));
		}

	}
}
