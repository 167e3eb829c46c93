/*
 * Screen callbacks for work details, the schedule grid adapter, and opening a popup.
 */
package com.galtedex.service;

import com.galtedex.adapter.ScheduleGridAdapter;

import org.json.JSONObject;

public interface WorksDetailView {

	void setData(JSONObject data);

	void setAdapter(ScheduleGridAdapter scheduleGridAdapter);
	void openPop();

}
