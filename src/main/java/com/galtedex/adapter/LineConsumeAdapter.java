/*
 * Renders order rows in one of two modes, and the constructor used decides which. Ware orders show
 * a status, a total and a list of item rows with dividers between them. Appointments show one work
 * row plus a pay, delete or comment button, or a consume code. Each bind first hides the action
 * buttons, then shows only those the status allows. A single Click listener class carries every
 * tap: pay and comment open activities for a result, while cancel and delete ask in a dialog, post
 * to the server and drop the row in a response handler.
 */
package com.galtedex.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ImageLoader;
import com.android.volley.NetworkImageView;
import com.android.volley.RequestQueue;
import com.beltevan.LruImageCache;
import com.beltevan.Prompt;
import com.beltevan.bll.Constants;
import com.beltevan.yunhao.activity.BuyActivity_;
import com.beltevan.yunhao.activity.CargoDetailActivity_;
import com.beltevan.yunhao.activity.SendCommentActivity_;
import com.beltevan.yunhao.activity.WorksDetailActivity_;
import com.beltevan.yunhao.social.ResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galtedex.HttpclientUtil;
import com.galtedex.R;
import com.galtedex.Util;
import com.galtedex.service.AppointmentService;
import com.galtedex.service.LineConsumeService;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LineConsumeAdapter extends MyAdapter {

	private AppointmentService appointmentService;
	private LineConsumeService service;
	private RequestQueue queue;
	/**
	 * A full-width, 1-pixel-high size shared by every divider inserted between item rows.
	 */
	private LinearLayout.LayoutParams layoutParams;

	/**
	 * Ware-order mode: service is non-null, so view() binds rows through getConsumeView.
	 */
	public LineConsumeAdapter(Activity activity, JSONArray array,
			RequestQueue queue, LineConsumeService service) {
		super(activity, array);
		this.service = service;
		this.queue = queue;
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				1);
	}

	/**
	 * Appointment mode: service stays null, so view() falls through to getAppointmentView.
	 */
	public LineConsumeAdapter(Activity activity, JSONArray array,
			RequestQueue queue, AppointmentService service) {
		super(activity, array);
		this.appointmentService = service;
		this.queue = queue;
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				1);
	}

	@Override
	protected View view(int position, View v, ViewGroup parent) {
		HoldView holdView;
		// A null convertView means a new row, so it is inflated and its children are cached in a
		// HoldView tag; a recycled row reuses the tag and skips the lookups.
		if (v == null) {
			v = LayoutInflater.from(activity).inflate(
					R.layout.activity_lineconsume_item, null);
			holdView = new HoldView();
			holdView.tv_status = (TextView) v.findViewById(R.id.tv_status);
			holdView.tv_billNo = (TextView) v.findViewById(R.id.tv_billNo);
			holdView.tv_orgName = (TextView) v.findViewById(R.id.tv_orgName);
			holdView.ll_wares = (LinearLayout) v.findViewById(R.id.ll_wares);
			holdView.tv_pay = (TextView) v.findViewById(R.id.tv_pay);
			holdView.tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);
			holdView.tv_buy = (TextView) v.findViewById(R.id.tv_buy);
			holdView.tv_totalMoney = (TextView) v
					.findViewById(R.id.tv_totalMoney);
			holdView.ll_totalPrice = (LinearLayout) v
					.findViewById(R.id.ll_totalPrice);
			holdView.rl_pay = (RelativeLayout) v.findViewById(R.id.rl_pay);
			holdView.tv_deleteAppointment = (TextView) v
					.findViewById(R.id.tv_deleteAppointment);
			holdView.tv_comment = (TextView) v.findViewById(R.id.tv_comment);
			holdView.tv_consumeCode = (TextView) v
					.findViewById(R.id.tv_consumeCode);
			holdView.tv_payAppointment = (TextView) v
					.findViewById(R.id.tv_payAppointment);

			v.setTag(holdView);
		} else {
			holdView = (HoldView) v.getTag();
		}
		JSONObject obj = array.optJSONObject(position);
		// The mode is fixed per adapter instance by the constructor used, so all rows of one list
		// take the same branch.
		if (service != null) {
			getConsumeView(holdView, obj, position);
		} else {
			getAppointmentView(holdView, obj, position);
		}

		return v;
	}

	/**
	 * Called on every bind, so both buttons are hidden first and a recycled row from an unpaid
	 * order does not keep them; only NOT_PAYED shows them. Pay gets an (id, status) listener and
	 * cancel an (id, position) listener, matching the branches in Click.onClick.
	 */
	private void hideButton(String status, HoldView holdView, String id,
			int position) {
		holdView.tv_pay.setVisibility(View.GONE);
		holdView.tv_cancel.setVisibility(View.GONE);
		if (status.equals("NOT_PAYED")) {
			holdView.tv_pay.setVisibility(View.VISIBLE);
			holdView.tv_cancel.setVisibility(View.VISIBLE);
			holdView.tv_pay.setOnClickListener(new Click(id, status));
			holdView.tv_cancel.setOnClickListener(new Click(id, position));

		}
	}

	/**
	 * Maps the server status code to its Chinese label; any code not listed, including an empty
	 * one from a missing field, falls through to the last label (return of goods).
	 */
	private String getStatus(String status) {
		return status.equals("NOT_PAYED") ? "未付款" : status
				.equals("PART_PAYED") ? "部分付款" : status
				.equals("ALL_PAYED") ? "已付款" : status.equals("NOT_SEND") ? "未发货"
				: status.equals("SENT") ? "已发货" : status.equals("RECEIVED") ? "已收货"
						: status.equals("COMMENTED") ? "已评价" : "退货";

	}

	private void getConsumeView(HoldView holdView, JSONObject obj, int position) {
		String status = obj.optString("status");
		holdView.tv_status.setText(getStatus(status));
		holdView.tv_billNo.setText(obj.optString("billNumber"));
		holdView.tv_orgName.setText(obj.optString("orgName"));
		// totalPrice must parse as a decimal, because an empty or missing value makes new
		// BigDecimal throw. Rounding is half-up to two places, e.g. "12.345" shows as ￥12.35 and
		// "8" as ￥8.00.
		holdView.tv_totalMoney.setText("￥"
				+ new BigDecimal(obj.optString("totalPrice")).setScale(2,
						BigDecimal.ROUND_HALF_UP));

		// items is read without a null check, so every ware order needs an items array.
		JSONArray array = obj.optJSONArray("items");

		// Recycled rows still hold the previous order's item views, so these are cleared before
		// the new ones are added.
		holdView.ll_wares.removeAllViews();
		hideButton(status, holdView, obj.optString("id"), position);

		for (int i = 0; i < array.length(); i++) {
			// A divider goes before every item except the first, so n items get n - 1 lines.
			if (i > 0) {
				View view = new View(activity);
				view.setLayoutParams(layoutParams);
				view.setBackgroundResource(R.color.lineColor);
				holdView.ll_wares.addView(view);
			}

			JSONObject object = array.optJSONObject(i);

			View v = LayoutInflater.from(activity).inflate(
					R.layout.activity_lineconsume_item_ware, null);
			NetworkImageView ni = (NetworkImageView) v
					.findViewById(R.id.ni_image);
			ni.setRound(true);
			// A new ImageLoader is made for each item, but all of them use the process-wide
			// LruImageCache instance and the adapter's queue.
			ni.setImageUrl(object.optString("picture"), new ImageLoader(queue,
					LruImageCache.instance()));
			((TextView) v.findViewById(R.id.tv_wareName)).setText(Util
					.getInstance().ToDBC(object.optString("wareName")));
			((TextView) v.findViewById(R.id.tv_money)).setText("￥"
					+ new BigDecimal(object.optString("skuPrice")).setScale(2,
							BigDecimal.ROUND_HALF_UP));
			TextView tv_num = (TextView) v.findViewById(R.id.tv_num);
			tv_num.setVisibility(View.VISIBLE);
			tv_num.setText("×" + object.optString("num"));
			// The three-argument Click with isAppointment false opens the ware detail for wareId
			// when the item row is tapped.
			v.setOnClickListener(new Click(object.optString("wareId"), v, false));
			holdView.ll_wares.addView(v);
		}

	}

	private void getAppointmentView(HoldView holdView, JSONObject obj,
			int position) {
		// All four appointment controls are reset so a recycled row shows none left over from its
		// last status; the branches below turn on only what the current status needs.
		holdView.tv_deleteAppointment.setVisibility(View.GONE);
		holdView.tv_comment.setVisibility(View.GONE);
		holdView.tv_payAppointment.setVisibility(View.GONE);
		holdView.tv_consumeCode.setVisibility(View.GONE);

		String status = obj.optString("status");
		// 未付款
		if (status.equals("UNPAYED")) {
			holdView.tv_payAppointment.setVisibility(View.VISIBLE);
			holdView.tv_payAppointment.setOnClickListener(new Click(obj));
			holdView.tv_deleteAppointment.setVisibility(View.VISIBLE);
			holdView.tv_deleteAppointment.setOnClickListener(new Click(obj
					.optString("id"), position));
		}
		// 已完成
		else if (status.equals("COMPLETED")) {
			holdView.tv_comment.setVisibility(View.VISIBLE);
			// This uses the (id, status) constructor, so inside Click id holds the workId and
			// status holds the appointment id.
			holdView.tv_comment.setOnClickListener(new Click(obj
					.optString("workId"), obj.optString("id")));
			holdView.tv_deleteAppointment.setVisibility(View.VISIBLE);
			holdView.tv_deleteAppointment.setOnClickListener(new Click(obj
					.optString("id"), position));
		}
		// 已付款，显示消费码
		else if (status.equals("PAYED")) {
			holdView.tv_consumeCode.setVisibility(View.VISIBLE);
			// The prefix 消费码： is four characters long, so the colour span runs from index 4 to 4
			// plus the code length; e.g. the code "123456" is coloured over 4..10 and the prefix
			// keeps its default colour.
			SpannableString spanString = new SpannableString("消费码："
					+ obj.optString("consumeCode"));
			ForegroundColorSpan span = new ForegroundColorSpan(activity
					.getResources().getColor(R.color.home_blue));
			spanString.setSpan(span, 4,
					4 + obj.optString("consumeCode").length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holdView.tv_consumeCode.setText(spanString);
		}

		holdView.tv_status.setText(obj.optString("statusDisplay"));
		holdView.tv_billNo.setText(obj.optString("billNumber"));
		holdView.tv_orgName.setText(obj.optString("orgName"));
		String money = obj.optString("workPrice");
		// Unlike totalPrice, an empty workPrice is read as "0" and shows ￥0.00; the same formatted
		// string is reused for the work row below.
		money = "￥" + new BigDecimal(TextUtils.isEmpty(money) ? "0" : money)
				.setScale(2, BigDecimal.ROUND_HALF_UP);
		holdView.tv_totalMoney.setText(money);
		holdView.ll_wares.removeAllViews();

		// An appointment always shows exactly one work row, and tapping it opens the work detail
		// because isAppointment is true.
		View v = LayoutInflater.from(activity).inflate(
				R.layout.activity_lineconsume_item_ware, null);
		v.setOnClickListener(new Click(obj.optString("workId"), v, true));
		NetworkImageView ni = (NetworkImageView) v.findViewById(R.id.ni_image);
		ni.setRound(true);
		ni.setImageUrl(obj.optString("workPicture"), new ImageLoader(queue,
				LruImageCache.instance()));
		((TextView) v.findViewById(R.id.tv_wareName)).setText(obj
				.optString("workName"));
		((TextView) v.findViewById(R.id.tv_money)).setText(money);
		holdView.ll_wares.addView(v);

	}

	/**
	 * Cached child views of one row, stored as the row's tag.
	 */
	private class HoldView {
		TextView tv_status, tv_billNo, tv_orgName, tv_buy, tv_totalMoney,
				tv_comment, tv_deleteAppointment, tv_consumeCode,
				tv_payAppointment;
		LinearLayout ll_wares, ll_totalPrice;
		TextView tv_pay, tv_cancel;
		RelativeLayout rl_pay;
	}

	/**
	 * One listener class serves every tap. The constructor used decides which fields are set, and
	 * onClick checks view first, then the tapped view's id, to pick the action.
	 */
	private class Click implements View.OnClickListener {
		private String id, status;
		private int position;

		private JSONObject obj;
		private View view;
		private boolean isAppointment;

		public Click(String id) {
			this.id = id;
		}

		public Click(String id, int position) {
			this.id = id;
			this.position = position;
		}

		public Click(String id, View view, boolean isAppointment) {
			this.id = id;
			this.view = view;
			this.isAppointment = isAppointment;
		}

		public Click(String id, String status) {
			this.id = id;
			this.status = status;
		}

		public Click(JSONObject obj) {
			this.obj = obj;
		}

		@Override
		public void onClick(View v) {
			// view is only set by the three-argument constructor, which item and work rows use, so
			// this branch handles detail navigation.
			if (view != null) {
				if (isAppointment) {
					activity.startActivity(new Intent(activity,
							WorksDetailActivity_.class).putExtra("id", id));
				} else {
					activity.startActivity(new Intent(activity,
							CargoDetailActivity_.class).putExtra("id", id));
				}
			} else {
				// Button taps are told apart by their resource id; an id not listed here does
				// nothing.
				switch (v.getId()) {
				// 商品
				case R.id.tv_pay:
					payBill();
					break;
				case R.id.tv_cancel:
					cancelBill(position);
					break;
				// 预约
				case R.id.tv_payAppointment:
					payAppointment();
					break;
				case R.id.tv_deleteAppointment:
					deleteAppointment(position);
					break;
				case R.id.tv_comment:
					commentAppointment();
					break;
				}
			}
		}

		/**
		 * appointmentYmd must have at least eight characters and appointmentHm at least two, or
		 * substring throws. Month and day go through parseInt, which drops leading zeros, e.g.
		 * "03" becomes 3.
		 */
		private void payAppointment() {
			Intent intent = new Intent(activity, BuyActivity_.class);
			HashMap<String, String> employeeInfo = new HashMap<String, String>();
			employeeInfo.put(
					"time",
					Integer.parseInt(obj.optString("appointmentYmd").substring(
							4, 6))
							+ "月"
							+ Integer.parseInt(obj.optString("appointmentYmd")
									.substring(6))
							+ "日"
							+ " "
							+ obj.optString("appointmentHm").substring(0, 2)
							+ "点");
			employeeInfo.put("empName", obj.optString("empName"));
			employeeInfo.put("image", obj.optString("workPicture"));
			employeeInfo.put("name", obj.optString("workName"));
			employeeInfo.put("price", obj.optString("price"));
			employeeInfo.put("id", obj.optString("id"));
			// This second put replaces the earlier price value, so the map carries workPrice under
			// price.
			employeeInfo.put("price", obj.optString("workPrice"));
			employeeInfo.put("orgId", obj.optString("orgId"));
			intent.putExtra("employee", employeeInfo);
			// An address map is added only when the appointment has a service address. The
			// receiver fields are filled from the servicer fields, and the detailed address is
			// left empty.
			if (!TextUtils.isEmpty(obj.optString("serviceAddress"))) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("receiverName", obj.optString("servicerName"));
				map.put("receiverPhone", obj.optString("servicerPhone"));
				map.put("receiverDistrictName", obj.optString("serviceAddress"));
				map.put("receiverAddress", "");
				intent.putExtra("address", map);
			}
			// Request code 1 is also used by payBill.
			activity.startActivityForResult(intent, 1);
		}

		private void commentAppointment() {
			Intent intent = new Intent(activity, SendCommentActivity_.class);
			intent.putExtra("isAppointment", true).putExtra("targetId", id)
					.putExtra("appointmentId", status);
			// Request code 2 marks the comment flow when the result comes back to the activity's
			// onActivityResult.
			activity.startActivityForResult(intent, 2);
		}

		/**
		 * Nothing is sent until the user confirms; the position captured here is the one the
		 * response handler later removes.
		 */
		private void deleteAppointment(final int position) {
			new AlertDialog.Builder(activity).setMessage("是否取消预约？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Prompt.showLoading(activity, "正在删除预约...");
							RequestParams params = new RequestParams();
							params.put("id", id);
							HttpclientUtil.post(
									Constants.URL_DELETEAPPOINTMENTBYCREATOR,
									params, new DeleteAppointmentResponse(activity,position));
						}
					}).setNegativeButton("取消", null).show();
		}

		private void payBill() {
			// tv_pay only gets this listener for NOT_PAYED rows, so the check passes for every tap
			// that reaches here.
			if (status.equals("NOT_PAYED")) {
				Intent intent = new Intent(activity, BuyActivity_.class);
				intent.putExtra("billId", id);
				activity.startActivityForResult(intent, 1);
			}
		}

		/**
		 * Unlike deleteAppointment, the response handler here is given the order id rather than
		 * the position.
		 */
		private void cancelBill(final int position) {
			new AlertDialog.Builder(activity).setMessage("是否删除商品？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							RequestParams params = new RequestParams();
							params.put("id", id);
							HttpclientUtil.post(Constants.URL_DELETEBILLBYID,
									params, new CancelResponse(activity, id));
						}
					}).setNegativeButton("取消", null).show();
		}

	}

	private class DeleteAppointmentResponse extends ResponseHandler{
		
		/**
		 * Row index captured when the delete was requested; the row is removed at this index after
		 * success.
		 */
		private int position;

		public DeleteAppointmentResponse(Context context,int position) {
			super(context);
			this.position = position;
		}

		@Override
		public void successMethod(JSONObject jsonObject) {
			Prompt.showToast(activity, "删除成功");
			removeArray(position);
			
		}
	}
	
	/**
	 * On success, removes the cancelled order's row, found by its id at that time.
	 */
	private class CancelResponse extends ResponseHandler{
		
		private String id;
				
		public CancelResponse(Context context,String id) {
			super(context);
			this.id = id;
		}

		@Override
		public void successMethod(JSONObject jsonObject) {
			Prompt.showToast(activity, "取消成功");
			for (int i = 0; i < array.length(); i++) {
				if (array.optJSONObject(i).optString("id").equals(id)) {
					removeArray(i);
				}
			}
		}
		
	}
}
