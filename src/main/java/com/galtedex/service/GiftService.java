/*
 * On init, asks the server for the gift list with no parameters and hands the view a new
 * GiftAdapter over the reply's list.
 */
package com.galtedex.service;

import android.app.Activity;
import android.content.Context;

import com.beltevan.bll.Constants;
import com.beltevan.yunhao.social.ResponseHandler;
import com.galtedex.HttpclientUtil;
import com.galtedex.adapter.GiftAdapter;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

@EBean
public class GiftService {
	@RootContext
	Activity activity;
	private GiftView ife;

	public void init(GiftView ife) {
		this.ife = ife;
		// init must run before anything uses ife; each call sends a fresh request, and its reply
		// sets a new adapter.
		HttpclientUtil.post(Constants.URL_FINDREDENVELOPES, null,
				new GiftHandler(activity));
	}

	private class GiftHandler extends ResponseHandler {
		public GiftHandler(Context context) {
			super(context);
		}

		@Override
		public void successMethod(JSONObject jsonObject) {
			// list holds one group per shop: {orgName, list:[records]}
			ife.setAdapter(new GiftAdapter(activity, jsonObject
					.optJSONArray("list")));
		}
	}
}
