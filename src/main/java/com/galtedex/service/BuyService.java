/*
 * Drives a checkout screen through BuyView, either for an existing bill loaded by init or for an
 * appointment described by a string map in initEmployee. Both paths build item rows, each preceded
 * by a one-dip divider, and pass them to addWare. zfbPay takes the id and amount from the bill
 * when one is loaded and otherwise from the map. It first saves any newly chosen address on the
 * server, then either hands off to BuyView.zfb or pays from the card balance, with a password
 * dialog when one is set. A successful card payment sets result 1 and finishes the activity.
 */
package com.galtedex.service;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.android.volley.ImageLoader;
import com.android.volley.NetworkImageView;
import com.android.volley.RequestQueue;
import com.beltevan.DemoApplication;
import com.beltevan.LruImageCache;
import com.beltevan.Prompt;
import com.beltevan.bll.Constants;
import com.beltevan.yunhao.social.ResponseHandler;
import com.beltevan.yunhao.social.ResponseHandlerNotClose;
import com.loopj.android.http.RequestParams;
import com.galtedex.HttpclientUtil;
import com.galtedex.R;
import com.galtedex.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONException;
import org.json.JSONObject;

@EBean
public class BuyService {

	@RootContext
	Activity activity;
	private BuyView buyView;
	private JSONObject bill;
	private RequestQueue queue;
	private LayoutParams layoutParams;
	/**
	 * Callback URL passed to zfb; init and initEmployee each set their own.
	 */
	private String notify_url;
	private EditText editPass;
	private Button confirm;
	/**
	 * Set by setAddress and cleared once the server accepts it. While it is non-empty, zfbPay
	 * updates the address before paying.
	 */
	private String addressId;
	private Map<String, String> employee;

	public void init(String billId, BuyView buyView, RequestQueue queue) {
		this.buyView = buyView;
		this.queue = queue;
		notify_url = "http://api.payhost.example/alipay/notify.htm";
		Prompt.showLoading(activity, "正在获取数据");
		RequestParams params = new RequestParams();
		params.put("id", billId);
		params.put("fillItems", true);
		HttpclientUtil.post(Constants.URL_FINDBILLBYID, params, new Response(
				activity, "bill"));
		// getView needs layoutParams. On the bill path it runs only in the response, after this
		// line; dip2px turns 1 dip into the divider's pixel height.
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Util
				.getInstance().dip2px(activity, 1));
	}

	public void initEmployee(BuyView buyView, Map<String, String> employee, RequestQueue queue) {
		this.buyView = buyView;
		this.queue = queue;
		this.employee = employee;
		notify_url = "http://api.payhost.example/alipay/notifyAppointment.htm";
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Util
				.getInstance().dip2px(activity, 1));
		// "address" holds JSON text; if it does not parse, the error is printed and the rest of
		// the screen still loads.
		String addr = employee.get("address");
		if(addr!=null){
			try {
				JSONObject addrinfo = new JSONObject(addr);
				buyView.setAddress(addrinfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		buyView.setemployee(employee.get("time"), employee.get("empName"));
		List<View> views = new ArrayList<View>();
		views.add(getView());
		View view = LayoutInflater.from(activity).inflate(
				R.layout.activity_buy_item, null);
		((NetworkImageView) view.findViewById(R.id.ni_image))
				.setImageUrl(employee.get("image"), new ImageLoader(queue,
						LruImageCache.instance()));
		((TextView) view.findViewById(R.id.tv_wareName)).setText(employee.get("name"));
		// Rounds half-up to two decimals, e.g. "12.345" becomes "12.35"; a missing or non-numeric
		// price throws here.
		String money = new BigDecimal(employee.get("price")).setScale(2,
				BigDecimal.ROUND_HALF_UP).toString();
		((TextView) view.findViewById(R.id.tv_price)).setText(money + "元");
		views.add(view);
		// The rounded price doubles as the total; the bill path passes null instead.
		buyView.addWare(views, money);
	}

	private void setBill(JSONObject response) {
		// Only the first bill in the list is shown; a total of zero leaves the screen unfilled and
		// bill null.
		if (response.optInt("total") > 0) {
			bill = response.optJSONArray("list").optJSONObject(0);
			buyView.visitLinear(bill);
			buyView.setAddress(bill);
			List<View> views = new ArrayList<View>();
			for (int i = 0; i < bill.optJSONArray("items").length(); i++) {
				views.add(getView());
				JSONObject data = bill.optJSONArray("items").optJSONObject(i);
				View view = LayoutInflater.from(activity).inflate(
						R.layout.activity_buy_item, null);
				((NetworkImageView) view.findViewById(R.id.ni_image))
						.setImageUrl(data.optString("picture"),new ImageLoader(queue,
								LruImageCache.instance()));
				((TextView) view.findViewById(R.id.tv_wareName)).setText(data.optString("wareName"));
				((TextView) view.findViewById(R.id.tv_price))
						.setText(new BigDecimal(
								data.optString("skuPrice")).setScale(2,
								BigDecimal.ROUND_HALF_UP)
								+ "元");
				((TextView) view.findViewById(R.id.tv_num)).setText("×"
						+ data.optString("num"));
				((TextView) view.findViewById(R.id.tv_sku)).setText(data
						.optString("skuName"));
				views.add(view);
			}
			buyView.addWare(views, null);
		}
	}

	/**
	 * Builds a divider line with the width and height in layoutParams.
	 */
	private View getView() {
		View view = new View(activity);
		view.setLayoutParams(layoutParams);
		view.setBackgroundResource(R.color.lineColor);
		return view;
	}

	private class Response extends ResponseHandlerNotClose {
		private String type;

		public Response(Context context, String type) {
			super(context);
			this.type = type;
		}

		@Override
		public void method(JSONObject response) {
			// This handler hides the loading prompt itself before dispatching. Only the "bill"
			// type is handled, and unsuccessful responses go to failure.
			Prompt.hideLoading();
			if (response.optBoolean("success")) {
				if (type.equals("bill")) {
					setBill(response);
				}
			} else {
				failure(response);
			}

		}

	}

	public void setAddress(String addressJson) {
		try {
			JSONObject address = new JSONObject(addressJson);
			addressId = address.optString("id");
			buyView.visitLinear(address);
			buyView.setAddress(address);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void zfbPay(final boolean isZfb, final String address) {
		if (TextUtils.isEmpty(address)) {
			Prompt.showToast(activity, "请选择地址");
			return;
		}
		final String id;
		final String money;
		// A loaded bill takes precedence; otherwise the map set by initEmployee supplies the id
		// and price.
		if (bill != null) {
			id = bill.optString("id");
			money = bill.optString("totalPrice");
		} else {
			id = employee.get("id");
			money = employee.get("price");

		}
		// a newly chosen address is saved on the server before paying
		if (!TextUtils.isEmpty(addressId)) {
			Prompt.showLoading(activity, "准备支付");
			RequestParams params = new RequestParams();
			String method;
			if (bill != null) {
				// Bills are updated by billId; appointments are updated by id with an empty
				// remark.
				method = Constants.URL_UPDATEBILLADDRESS;
				params.put("billId", bill.optString("id"));
			}else{
				method = Constants.URL_UPDATEAPPOINTMENTADDRESS;
				params.put("id", employee.get("id"));
				params.put("remark", "");
			}
			params.put("addressId", addressId);
			HttpclientUtil.post(method, params,
					new UpdateAddressResponse(activity, isZfb, id, money));

		} else {
			if (isZfb) {
				buyView.zfb(id, money, notify_url);
			} else {
				carPay(id, money);
			}
		}

	}

	private class UpdateAddressResponse extends ResponseHandler {
		private String id;
		private String money;
		private boolean isZfb;

		public UpdateAddressResponse(Context context, boolean isZfb, String id,
				String money) {
			super(context);
			this.id = id;
			this.money = money;
			this.isZfb = isZfb;
		}

		@Override
		public void successMethod(JSONObject response) {
			// Clearing it means a later payment goes straight to paying, without sending the
			// address again.
			addressId = null;
			if (isZfb) {
				buyView.zfb(id, money, notify_url);
			} else {
				carPay(id, money);
			}
		}

	}

	/**
	 * Compares the shop's cash balance with the amount as doubles, e.g. balance 50.0 against
	 * "59.90" shows the insufficient-balance toast.
	 */
	private void carPay(final String id, final String money) {
		if (DemoApplication.shopData
				.optDouble("balanceOfCash") < Double.parseDouble(money)) {
			Prompt.showToast(activity, "卡上余额不足");
		} else {
			// With a password set, payment waits for the dialog's confirm button; otherwise an
			// empty password is sent.
			if (DemoApplication.shopData
					.optBoolean("hasPassword")) {
				LayoutInflater inflater = activity.getLayoutInflater();
				View view = inflater.inflate(R.layout.dialog_pass, null);
				editPass = ((EditText) view.findViewById(R.id.editPass));
				confirm = ((Button) view.findViewById(R.id.confirm));
				confirm.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Prompt.hideView();
						carPay(id, money, editPass.getText().toString());
					}
				});
				Prompt.showView(activity, view);
			} else {
				carPay(id, money, "");
			}
		}

	}

	private void carPay(String id, String money, String password) {
		Prompt.showLoading(activity, "正在提交");
		RequestParams params = new RequestParams();
		// The bill or appointment id is sent as billId in both cases, and the shop's id is sent as
		// memberId.
		params.put("billId", id);
		params.put("memberId", DemoApplication.shopData
				.optString("id"));
		params.put("payment", money);
		params.put("password", password);
		HttpclientUtil.post(Constants.URL_CARPAY, params, new CarPayHandler(
				activity));
	}

	private class CarPayHandler extends ResponseHandler {

		public CarPayHandler(Context context) {
			super(context);
		}

		@Override
		public void successMethod(JSONObject response) {
			Prompt.showToast(activity, "支付成功");
			// Result code 1 tells the calling activity that the payment went through.
			activity.setResult(1);
			activity.finish();
		}
	}
}
