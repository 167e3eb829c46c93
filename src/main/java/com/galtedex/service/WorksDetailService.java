/*
 * Backs a work detail screen through to booking. init fetches the work and stores it, findSchedule
 * then requests bookable slots for the work's org, and item taps pick a slot that config sends,
 * with an optional address, to create an appointment. data must be loaded before findSchedule or a
 * successful booking, since both read its empWork object. On success the booking details are
 * bundled into a map and BuyActivity is opened for a result.
 */
package com.galtedex.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.beltevan.DemoApplication;
import com.beltevan.Prompt;
import com.beltevan.bll.Constants;
import com.beltevan.yunhao.activity.BuyActivity_;
import com.beltevan.yunhao.social.ResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galtedex.HttpclientUtil;
import com.galtedex.adapter.ScheduleGridAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONArray;
import org.json.JSONObject;

@EBean
public class WorksDetailService {
	@RootContext
	Activity activity;
	private WorksDetailView ife;
	private JSONObject data;
	private JSONArray timeArray;
	private ScheduleGridAdapter adapter;
	private JSONObject selectItem;
	private JSONObject address;

	public void init(WorksDetailView ife, String id) {
		Prompt.showLoading(activity,"正在获取作品详情...");
		this.ife = ife;
		RequestParams params = new RequestParams();
		params.put("id", id);
		HttpclientUtil.post(Constants.URL_FINDEMPWORKDETAIL, params,
				new workHandler(activity));
	}

	private class workHandler extends ResponseHandler {

		public workHandler(Context context) {
			super(context);
		}

		@Override
		public void successMethod(JSONObject jsonObject) {
			data = jsonObject;
			ife.setData(jsonObject);
		}
	}

	public void findSchedule() {
		Prompt.showLoading(activity,"正在获取预约时间...");
		RequestParams params = new RequestParams();
		params.put("orgId", data.optJSONObject("empWork").optString("orgId"));
		params.put("extend", 3);
		HttpclientUtil.post(Constants.URL_FINDLIMITSETTINGS, params,
				new ScheduleHandler(activity));
	}

	private class ScheduleHandler extends ResponseHandler {

		public ScheduleHandler(Context context) {
			super(context);
		}

		@Override
		public void successMethod(JSONObject jsonObject) {
			// The list is an array of arrays, list[i] for today + i. The checked first tab's
			// list[1] is shown, and updateTime(i) swaps to the i-th.
			timeArray = jsonObject.optJSONArray("list");
			adapter = new ScheduleGridAdapter(activity, timeArray
					.optJSONArray(1));
			ife.setAdapter(adapter);
		}

	}

	public void updateTime(int i) {
		// i indexes the day arrays from the last schedule reply; this swaps the grid contents
		// without a new request.
		adapter.refresh(timeArray.optJSONArray(i));
	}

	public String itemClick(int position) {
		String text =null;
		JSONObject obj = adapter.getItem(position);
		// Only slots with inUse true can be chosen; otherwise a fully-booked toast is shown, null
		// is returned and the earlier selection stays.
		if (!obj.optBoolean("inUse")) {
			Prompt.showToast(activity, "该时段已预约满，请选择其他时段");
		} else {
			selectItem = obj;
			// ymd is read as year, month, day digits: characters 4-5 are the month and 6 onward
			// the day, and parseInt drops leading zeros, so month 03 shows as 3; the hour is the
			// first two characters of startHm as they are.
			text = Integer.parseInt(obj.optString("ymd").substring(4, 6))
					+ "月"
					+ Integer.parseInt(obj.optString("ymd").substring(6))
					+ "日 " + obj.optString("startHm").substring(0, 2) + "点";
		}
		return text;
	}

	public void setAddressId(JSONObject address) {
		this.address = address;
	}

	public void config(String id,String time) {
		if (selectItem == null) {
			Prompt.showToast(activity, "请选择时间");
			return;
		}
		Prompt.showLoading(activity,"正在预约");
		RequestParams params = new RequestParams();
		params.put("empWorkId", id);
		params.put("ymd", selectItem.optString("ymd"));
		params.put("hm", selectItem.optString("startHm"));
		// addressId is sent only if setAddressId supplied an address.
		if(address!=null){
			params.put("addressId",address.optString("id"));			
		}
		HttpclientUtil.post(Constants.URL_CREATEAPPOINTMENT, params,
				new ConfigHandler(activity,time));
	}

	private class ConfigHandler extends ResponseHandler {
		private String time;
		public ConfigHandler(Context context,String time) {
			super(context);
			this.time = time;
		}

		@Override
		public void successMethod(JSONObject jsonObject) {
			Intent intent = new Intent(activity, BuyActivity_.class);
			HashMap<String, String> maps = new HashMap<String, String>();
			if(address!=null){
				maps.put("address", address.toString());
			}
			maps.put("time", time);
			// empName falls back to an empty string when the work has no emp object.
			maps.put("empName", data.optJSONObject("emp")==null?"":data.optJSONObject("emp").optString("name"));
			JSONObject empWork = data.optJSONObject("empWork");
			maps.put("orgId", empWork.optString("orgId"));
			maps.put("image", empWork.optString("picture"));
			maps.put("name", empWork.optString("name"));
			maps.put("price", empWork.optString("price"));
			maps.put("id", jsonObject.optJSONObject("appointment").optString(
					"id"));
			// This second price entry, from the created appointment, replaces the work's price put
			// above.
			maps.put("price", jsonObject.optJSONObject("appointment").optString(
					"price"));
			intent.putExtra("employee", maps);
			// Request code 1 lets the activity recognise the result from the purchase screen.
			activity.startActivityForResult(intent, 1);
		}
	}

	public String after3Day() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, 3);
		// M.d leaves month and day unpadded, e.g. month 3 day 7 formats as 3.7.
		SimpleDateFormat dateFormat = new SimpleDateFormat("M.d");
		return dateFormat.format(calendar.getTime());
	}

}
