/*
 * Shows shop search results for one query in the currently selected city. It loads them ten per
 * page and appends each page to a shared JSONArray that backs the list adapter. updateData
 * advances pageIndex and posts the request; the scroll listener calls it again when the list comes
 * to rest on its last row, and hasMore stops further calls once the server's page count is
 * reached. A new search resets the page counter, the array and the adapter before loading page
 * one, and tapping a row opens ShopDetail with that row's JSON.
 */
package com.beltevan.yunhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Volley;
import com.beltevan.DemoApplication;
import com.beltevan.Prompt;
import com.beltevan.bll.AdapterShangJia;
import com.beltevan.bll.Constants;
import com.beltevan.yunhao.social.ResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galtedex.HttpclientUtil;
import com.galtedex.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity{
	
	/**
	 * Last page requested. 0 means none yet, because updateData increments it before each request,
	 * so the first request asks for page 1.
	 */
	int pageIndex=0;
	/**
	 * Cleared when the last page arrives and set again only by search().
	 */
	boolean hasMore=true;
	AdapterShangJia adapter;
	JSONArray data=new JSONArray();
	ListView listView;
	EditText edit;
	TextView text;
	String currentQuerry;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchresult);
		queue=Volley.newRequestQueue(this);
		adapter=new AdapterShangJia(data,this,queue);
		// Query passed in by the caller under "key"; when it is null or empty, loadData sends no
		// query parameter.
		currentQuerry=getIntent().getStringExtra("key");
		
		edit=(EditText)findViewById(R.id.edit);
		text=(TextView)findViewById(R.id.txtCurrent);
		text.setText(String.format("当前搜索：%1s", currentQuerry));
	
		findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	
		edit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_UP runs one search per Enter press; returning false leaves
				// the key event unconsumed.
				if (keyCode==KeyEvent.KEYCODE_ENTER&&event.getAction()==KeyEvent.ACTION_UP) {
					search();
				}
				return false;
			}
		});
		
		findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				search();
			}
		});
		
		listView=(ListView)findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemclick);
		listView.setOnScrollListener(new ScollListener());
		updateData();
	}

	public void updateData() {
		if (hasMore){
			Prompt.showLoading(this);
			pageIndex++;
			// No category filter is sent; the district code comes from the city row in
			// DemoApplication.cityData, such as the one SearchCityActivity stores.
			loadData("", DemoApplication.cityData.optString("code"), currentQuerry, pageIndex);		
		}
	}
	
	private void loadData(String businessCategoryId,String districtCode,String query,int page){
		Log.e("code", "businessCategoryId = "+businessCategoryId +"districtCode = "+districtCode);
		RequestParams params=new RequestParams();
		params.put("businessCategoryId",businessCategoryId);
		params.put("districtCode",districtCode);
		params.put("p",String.valueOf(page));
		params.put("pageSize","10");
		if (query!=null&&!query.equals("")) {
			params.put("query", query);
		}
		HttpclientUtil
			.post(Constants.URL_SEARCHSHOP,params,new ResponseHandler(this)
			{
				@Override
				public void successMethod(JSONObject jsonObject)
				{				
					JSONArray result=jsonObject.optJSONArray("list");
					for(int i=0;i<result.length();i++){
						data.put(result.optJSONObject(i));
						adapter.notifyDataSetChanged();
					}
					// Example: with totalPages 3, the response to the page 3 request sets hasMore
					// false, so later scrolls send no request.
					if (jsonObject==null||pageIndex>=jsonObject.optJSONObject("pager").optInt("totalPages")) {
						hasMore=false;
					}
				}
			},30*1000);
	}
	
	 int lastVisibleIndex; // 当前
	 
	 class ScollListener implements AbsListView.OnScrollListener{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		    // lastVisibleIndex equals the item count only when the final row is on screen; for
		    // example, with rows 20 to 29 visible out of 30, it is 20 + 10 = 30.
		    if (scrollState == SCROLL_STATE_IDLE && lastVisibleIndex == adapter.getCount()) {
		    	updateData();
		    }
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			lastVisibleIndex = firstVisibleItem + visibleItemCount;
		}
	 }
	 
	public void back(View view)
	{
		finish();
	}
	
	AdapterView.OnItemClickListener itemclick = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			JSONObject item=(JSONObject) parent.getItemAtPosition(position);
			// The whole row is passed to the detail screen as a JSON string under "data".
			startActivity(new Intent(SearchResultActivity.this,ShopDetail.class).putExtra("data", item.toString()));
		}
	};

	protected void search() {
		pageIndex=0;
		hasMore=true;
		String query = edit.getText().toString();
		if (TextUtils.isEmpty(query)) {
			Prompt.showToast(this, "请输入搜索内容");
		}else {
			currentQuerry=query;
			text.setText(String.format("当前搜索：%1s", currentQuerry));
			// A fresh array and adapter drop the previous query's rows; loadData's handler reads
			// the data field when its response arrives, so new pages go into this array.
			data=new JSONArray();
			adapter = new AdapterShangJia(data,this,queue);
			listView.setAdapter(adapter);
			updateData();
		}
		
	}
}
