/*
 * Order confirmation screen. It reads a ware from the "ware" extra and an optional SKU from the
 * "data" extra, fetches the user's addresses and shows the first one, lets the quantity change
 * while updating the total, and submits the order. The unit price comes from the SKU when "data"
 * is present, otherwise from the ware. The total is price times count rounded half up to two
 * decimals. addressId is filled either by the address response or by the result of the address
 * manager, and it is sent with the order. The server's reply opens BuyActivity_.
 */
package com.beltevan.yunhao.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.SpannableString;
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

import java.math.BigDecimal;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单
 * 
 */
@EActivity(R.layout.activity_createbill)
public class CreateBillActivity extends BaseActivity {

	@ViewById
	TextView tv_wareName, tv_sku, tv_price, tv_sumMoney, tv_name, tv_phone, tv_address,tv_phoneNo;

	@ViewById
	EditText et_wareNum;

	@Extra("data")
	String data;

	@Extra("ware")
	String wareData;

	/**
	 * Ordered quantity; the plus and minus buttons keep it between 1 and 999.
	 */
	private int count = 1;
	/**
	 * Unit price of the chosen SKU, or of the ware when no SKU was passed.
	 */
	private BigDecimal price;// 商品原价
	private String addressId;//地址Id
	private JSONObject sku;
	private JSONObject ware;

	@AfterViews
	public void init() {
		Util.getInstance().setHeadView(CreateBillActivity.this, "提交订单");

		try {
			if (data != null) {
				sku = new JSONObject(data);
			}
			ware = new JSONObject(wareData);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Prompt.showLoading(this, "正在获取地址");
		// Asynchronous; the address fields stay as laid out until addressResponse calls setRecord.
		HttpclientUtil.post(Constants.URL_findaddressitems, null,new addressResponse(this));

		price = new BigDecimal(data != null ? sku.optString("price") : ware.optString("price"));
		// Scale 2 with HALF_UP: a price of 12.345 is shown as "12.35元".
		SpannableString money = Util.getInstance().getMoney(price.setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "元");
		tv_wareName.setText(ware.optString("name"));
		tv_price.setText(money);
		tv_sumMoney.setText(money);

		// The SKU line is filled only when a SKU was passed.
		if (data != null) {
			tv_sku.setText(sku.optString("name"));
		}

	}

	@Click({ R.id.iv_editor, R.id.iv_jian, R.id.iv_add, R.id.bt_createBill })
	public void myClick(View v) {
		switch (v.getId()) {
		case R.id.iv_editor://修改
			Intent intent = new Intent(this,AddressManagerActivity_.class);
			intent.putExtra("addressId", addressId);
			intent.putExtra("closeAble", true);
			// Request code 1 matches the @OnActivityResult(1) handler below.
			startActivityForResult(intent, 1);
			break;
		case R.id.iv_jian:
			addOrSub(false);
			break;
		case R.id.iv_add:
			addOrSub(true);
			break;
		case R.id.bt_createBill:
			
			RequestParams params = new RequestParams();
			// Sends whichever address the last response or pick set.
			params.put("addressId", addressId);

			JSONObject obj = new JSONObject();
			try {
				obj.put("wareId", ware.optString("id"));
				if(data !=null) obj.put("skuId", sku.optString("id"));
				obj.put("num", count);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The server takes a JSON array of items, so the single item is wrapped in brackets.
			params.put("data", "[" + obj.toString() + "]");
			HttpclientUtil.post(Constants.URL_CREATEBILL,params,new CreateBillResponse(this));
			
			break;
		}
	}

	@OnActivityResult(1)
	void onResult(int result,@OnActivityResult.Extra String address) {
		// Only result code 1 from the address manager is applied; any other result leaves the
		// current address.
		if ( result == 1) {
			try {
				setRecord(new JSONObject(address));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@AfterTextChange( { R.id.et_wareNum })
	public void textChange(TextView tv, Editable text) {
		// "0" and empty input both reset to 1. Writing "1" back fires this callback again, which
		// then takes the parse branch.
		if (text.toString().equals("0")) {
			count = 1;
			tv.setText("1");
		} else if (text.length() == 0) {
			count = 1;
			tv.setText("1");
		} else {
			// Parsed through BigDecimal and truncated by intValue, so "2.7" gives 2; typed values
			// are not limited to 999 as the buttons are.
			count = new BigDecimal("" + text).intValue();
		}
		// Example: price 12.50 and count 3 give "37.50元".
		tv_sumMoney.setText(Util.getInstance().getMoney(price.multiply(new BigDecimal(count)).setScale(2,BigDecimal.ROUND_HALF_UP).toString()+ "元"));
	}

	/**
	 * 加 减
	 */
	public void addOrSub( boolean isAdd){
		if(isAdd){
			// Upper bound 999 for the plus button; the lower bound below is 1.
			if(count ==999) return;
			count++;
		}else{
			if(count ==1) return;
			count--;
		}
		// setText also fires textChange, which recomputes the same total.
		et_wareNum.setText(""+count);
		tv_sumMoney.setText(Util.getInstance().getMoney(price.multiply(new BigDecimal(count)).setScale(2, BigDecimal.ROUND_HALF_UP).toString()+ "元"));
	}
	
	private void setRecord(JSONObject obj) {
		addressId = obj.optString("id");
		tv_name.setText(obj.optString("receiverName"));
		tv_phone.setText(obj.optString("receiverPhone"));
		// Spaces are stripped from the district name before the street address is appended.
		tv_address.setText(obj.optString("receiverDistrictName").replace(" ", "") + obj.optString("receiverAddress"));
	}

	private class addressResponse extends ResponseHandler{

		public addressResponse(Context context) {
			super(context);
		}

		@Override
		public void successMethod(JSONObject jsonObject) {
			// Only the first address is used, and only when the server reports at least one.
			if (jsonObject.optInt("total") > 0) {
				JSONObject obj = jsonObject.optJSONArray("list").optJSONObject(0);
				setRecord(obj);
			}

		}
	}

	private class CreateBillResponse extends ResponseHandler{

		public CreateBillResponse(Context context) {
			super(context);
		}
		
		@Override
		public void successMethod(JSONObject jsonObject) {

			// The server's "msg" field carries the new bill id, passed on as "billId". finish
			// removes this screen, so Back skips it.
			startActivity(new Intent(context,BuyActivity_.class)
			              .putExtra("billId", jsonObject.optString("msg")));
			finish();
		
		}
	}
	
}
