/*
 * Shows a title and an HTML body in a WebView. The content comes either straight from Intent
 * extras or from the server by id and push type. Without an "id" extra, the title, info and des
 * extras are used. With an id, loadData picks an endpoint and a response handler by the "type"
 * extra (activity, ware or employee), and the handler fills the page through one of the two
 * setData overloads. Only the three-argument overload shows the info subtitle.
 */
package com.beltevan.yunhao.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevan.DemoApplication;
import com.beltevan.Prompt;
import com.beltevan.bll.Constants;
import com.beltevan.yunhao.social.ResponseHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.galtedex.PushType;
import com.galtedex.R;
import com.galtedex.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailInfoActivity extends BaseActivity {

	private Bundle bundle;
	private TextView tv_title;
	private TextView tv_info_title;
	private ImageView bt_left;
	private WebView wv_content;
	private AsyncHttpClient httpClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_info);
		init();
	}

	private void init() {

		tv_title = (TextView) findViewById(R.id.tv_title);
		bt_left = (ImageView) findViewById(R.id.bt_left);
		tv_info_title = (TextView) findViewById(R.id.tv_info_title);

		bt_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		String id = getIntent().getStringExtra("id");
		wv_content = (WebView) findViewById(R.id.shopAct_info_msg);
		
		//判断是否是Push推送过来的信息
		if (TextUtils.isEmpty(id)) {
			// An empty "info" extra selects the two-argument setData, so the subtitle stays
			// hidden.
			bundle = getIntent().getExtras();
			if (TextUtils.isEmpty(bundle.getString("info"))) {
				setData(bundle.getString("title"), bundle.getString("des"));
			} else {
				setData(bundle.getString("title"), bundle.getString("info"), bundle.getString("des"));
			}
		} else {
			
			// The HTTP client is created only on this server path.
			httpClient = new AsyncHttpClient();
			loadData(id, getIntent().getStringExtra("type"));
		}
	}

	private void loadData(String id, String type) {
		RequestParams params = new RequestParams();
		// The token is sent for every type.
		params.put("token",DemoApplication.token);
		
		String url = null;
		String loadMsg = "";
		ResponseHandler response = null;
		// The ware request uses the key "wareId"; activities and employees use "id".
		if(type.equals(PushType.ACTIVITY.getValue())){
			loadMsg = "活动";
			params.put("id", id);
			response = new ActResponse(this,loadMsg);
			url = Constants.URL_FINDPROMOTIONBYID;
		}else if(type.equals(PushType.WARE.getValue())){
			loadMsg = "商品";
			params.put("wareId", id);
			response = new WareResponse(this);
			url = Constants.URL_FINDWAREBYID;
		}else if(type.equals(PushType.EMPLOYEE.getValue())){
			loadMsg = "员工";
			params.put("id", id);
			response = new EmployeeResponse(this);
			url = Constants.URL_FINDEMPLOYEEBYID;
		}

		// loadMsg names the kind being fetched in the prompt, for example "正在获取商品信息...".
		Prompt.showLoading(this, "正在获取" + loadMsg + "信息...");
		httpClient.post(url, params, response);
	}

	private void setData(String title, String content) {
		Util.getInstance().setTitle(title, tv_title);
		// The body is loaded as UTF-8 HTML with an empty base URL.
		wv_content.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
	}

	private void setData(String title, String info, String content) {
		Util.getInstance().setTitle(title, tv_title);
		tv_info_title.setVisibility(View.VISIBLE);
		tv_info_title.setText(info);
		wv_content.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
	}

	private class ActResponse extends ResponseHandler{
		
		private String loadMsg;

		public ActResponse(Context context,String loadMsg) {
			super(context);
			this.loadMsg = loadMsg;
		}
		
		@Override
		public void successMethod(JSONObject jsonObject) {
			JSONArray array = jsonObject.optJSONArray("list");
			// Exactly one promotion is expected; zero or several show the not-found toast.
			if (array == null || array.length() != 1) {
				Prompt.showToast(DetailInfoActivity.this, "没有该"+loadMsg);
			} else {
				JSONObject obj = array.optJSONObject(0);
				// Uses a fixed page title, with the promotion title as the subtitle and its
				// content as the body.
				setData("店铺活动", obj.optString("title"),obj.optString("content"));
			}
		}
		
	}
	
	private class WareResponse extends ResponseHandler{

		public WareResponse(Context context) {
			super(context);
		}
		
		@Override
		public void successMethod(JSONObject jsonObject) {
			JSONObject ware = jsonObject.optJSONObject("ware");
			if (ware == null) {
				Prompt.showToast(DetailInfoActivity.this, "没有该商品");
			} else {
				// The ware's name becomes the subtitle and its description the HTML body.
				setData("商品", ware.optString("name"),ware.optString("description"));
			}
		}
		
	}
	private class EmployeeResponse extends ResponseHandler{

		public EmployeeResponse(Context context) {
			super(context);
		}
		
		@Override
		public void successMethod(JSONObject jsonObject) {
			JSONArray employees = jsonObject.optJSONArray("list");
			if (employees == null || employees.length() != 1) {
				Prompt.showToast(DetailInfoActivity.this, "没有找到该员工");
			} else {
				JSONObject obj = employees.optJSONObject(0);
				// The employee's name is the page title and "display" the body, with no subtitle.
				setData(obj.optString("name"), obj.optString("display"));
			}
		}
		
	}
	
}
