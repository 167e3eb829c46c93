/*
 * Lets the user choose a province, then a city, then a district, and returns the chosen place to
 * the caller. init loads the provinces, and each tap decides the level from the tapped row's code,
 * fetching the next level and building the address text in tv_address. Each response is handed to
 * the adapter with its level (1, 2 or 3) and scrolls the list back to the top. A district tap ends
 * the screen with result code 1, carrying the text as "area" and the code as "code".
 */
package com.beltevan.yunhao.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevan.Prompt;
import com.beltevan.bll.Constants;
import com.beltevan.yunhao.social.ResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galtedex.HttpclientUtil;
import com.galtedex.R;
import com.galtedex.Util;
import com.galtedex.adapter.SelectAddressAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_selectaddress)
public class SelectAddressActivity extends BaseActivity
{
	@ViewById ListView lv_list;
	@ViewById TextView tv_address;
	@ViewById View vw_line;
	
	private SelectAddressAdapter adapter;
	
	
	/**
	 * Runs after the annotated views are bound, so lv_list is ready here; the adapter is given
	 * null data until the province response arrives.
	 */
	@AfterViews
	public void init()
	{
		Util.getInstance().setHeadView(this, "选择地址");
		
		adapter=new SelectAddressAdapter(this, null);
		lv_list.setAdapter(adapter);
		Prompt.showLoading(this, "正在获取数据");
		HttpclientUtil.post(Constants.URL_FINDPROVINCES, null,new Response(this,1));
	}

	@ItemClick(R.id.lv_list)
	public void itemClick(int position) {
		JSONObject obj=adapter.getItem(position);
		int code=obj.optInt("code");
		RequestParams params=new RequestParams();
		// The level comes from the trailing digits of the code. For example, 110000 % 10000 is 0,
		// so it is a province; 110100 % 10000 is 100 but 110100 % 100 is 0, so it is a city;
		// 110101 falls through to a district.
		if (code%10000==0) {
			tv_address.setVisibility(View.VISIBLE);
			vw_line.setVisibility(View.VISIBLE);
			// The province's full name starts the address text, and the city and district names
			// are appended after it.
			tv_address.setText(obj.optString("fullName"));
			params.put("provinceCode",code);
			Prompt.showLoading(this, "正在获取数据");
			HttpclientUtil.post(Constants.URL_FINDCITIES, params, new Response(this,2));
		} else if(code%100==0)
		{
			tv_address.append(obj.optString("name"));
			params.put("cityCode",code);
			Prompt.showLoading(this, "正在获取数据");
			HttpclientUtil.post(Constants.URL_FINDDISTRICT, params, new Response(this,3));
		}else {
			tv_address.append(obj.optString("name"));
			Intent intent = new Intent();
			intent.putExtra("area",tv_address.getText().toString());
			intent.putExtra("code",code);
			this.setResult(1,intent);
			this.finish();
		}
	}
	
	private class Response extends ResponseHandler
	{
		private int type;
		
		public Response(Context context,int type){
			super(context);
			this.type=type;
		}
		
		@Override
		public void successMethod(JSONObject jsonObject)
		{
			adapter.refresh(jsonObject.optJSONArray("list"),type);
			lv_list.setSelection(0);
		}
	}
}
