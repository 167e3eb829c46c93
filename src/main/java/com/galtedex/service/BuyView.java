/*
 * Screen callbacks BuyService uses to show item rows, bill and address details, appointment time
 * and staff name, and to start zfb payment.
 */
package com.galtedex.service;

import android.view.View;

import java.util.List;

import org.json.JSONObject;

public interface BuyView {

	public void addWare(List<View> views, String totalMoney);

	public void visitLinear(JSONObject bill);

	public void setAddress(JSONObject address);

	public void zfb(String id, String money, String notify_url);

	public void setemployee(String time, String employee);

}
