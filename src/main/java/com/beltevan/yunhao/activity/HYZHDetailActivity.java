/*
 * Shows one member card's balances, its remaining service counts and its directed amounts. From
 * the card JSON passed by the list screen, only the id is used, to make a memberDetail request.
 * When the callback reports success, it fills the three balance fields. It then appends rows to
 * the root layout for each of the times and directs arrays that is present. Nothing is drawn on
 * error.
 */
package com.beltevan.yunhao.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Volley;
import com.beltevan.CallBack;
import com.beltevan.JSON;
import com.beltevan.bll.MemberDetailBLL;
import com.galtedex.R;
import com.galtedex.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class HYZHDetailActivity extends BaseActivity{

	Context mContext;
	LinearLayout root;
	TextView kajinTextView;
	TextView zengjinTextView;
	TextView yuhaobiTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Kept so the anonymous callback can inflate views and read resources through the
		// activity.
		mContext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activityhyzhdetail);

		//头部
		Util.getInstance().setHeadView(this, "会员卡片");
		//控件初始化
		root = (LinearLayout) findViewById(R.id.root);
		kajinTextView = (TextView)findViewById(R.id.kajin);
		zengjinTextView = (TextView)findViewById(R.id.zengjin);
		yuhaobiTextView = (TextView)findViewById(R.id.yuhaobi);
		
		//上个界面传来的data
		JSONObject data = new JSON().parse(getIntent().getStringExtra("data"));

		queue = Volley.newRequestQueue(this);
		MemberDetailBLL bll = new MemberDetailBLL(this, queue);
		//查询这个会员卡的详细信息
		bll.memberDetail(new CallBack<JSONObject>() {

			@Override
			public void run(boolean isError, JSONObject t) {
				// Only the success path touches the views; on error the callback returns with the
				// screen unchanged.
				if(isError != true)//网络请求成功
				{
					kajinTextView.setText(t.optString("balanceOfCash"));//卡金
					zengjinTextView.setText(t.optString("balanceOfBonus"));//赠金
					yuhaobiTextView.setText(t.optString("balanceOfUnionCurrency"));//余豪币
					// One height, row_height, is shared by the section headers and by every data
					// row in both sections.
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
							((int) mContext.getResources().getDimension(R.dimen.row_height)));
					//服务次数的数组
					JSONArray jsonArray = t.optJSONArray("times");
					// A missing times array skips the whole section, header included; an empty
					// array still draws the spacer and the header, with no rows under them.
					if(jsonArray !=null)//有服务次数数据
					{
						//添加空白大行
						View view=new View(mContext);
						// A transparent spacer one third of row_height tall separates this section
						// from what is above it; a row_height of 48px gives a 16px gap.
						view.setBackgroundColor(getResources().getColor(R.color.transparent));
						ViewGroup.LayoutParams blankRowParams = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT, 
								(int) getResources().getDimension(R.dimen.row_height) / 3);
						view.setLayoutParams(blankRowParams);
						root.addView(view);
						//------------
						
						//添加了大标题
						RelativeLayout header = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.detail_item, null);
						TextView title=(TextView) header.findViewById(R.id.title);
						title.setText("服务次数");
						header.setLayoutParams(layoutParams);
						root.addView(header);
						//------------------------------
						
						try
						{
							// Each entry becomes a detail_item row, with poolName as its title and
							// remainedTimes as its value. An exception while reading an entry ends
							// the loop, and the rows already added stay in place.
							for(int i=0;i<jsonArray.length();i++)//循环添加服务次数数据
							{
								//添加了一个服务
								RelativeLayout item = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.detail_item, null);
								TextView itemTitle=(TextView) item.findViewById(R.id.title);
								itemTitle.setText(jsonArray.getJSONObject(i).optString("poolName"));
								TextView tvalue = (TextView) item.findViewById(R.id.value);
								tvalue.setText(jsonArray.getJSONObject(i).optString("remainedTimes"));
								item.setLayoutParams(layoutParams);
								root.addView(item);
							}
						}catch(Exception e){}
					}

					//定向金额数组
					jsonArray = t.optJSONArray("directs");
					// Built in the same way as the service-count section, from the directs array.
					// It always comes after that section, because both append to root in this
					// order.
					if(jsonArray !=null)//有定向金额数据
					{
						//添加空白大行
						View view=new View(mContext);
						view.setBackgroundColor(getResources().getColor(R.color.transparent));
						ViewGroup.LayoutParams blankRowParams = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT, 
								(int) getResources().getDimension(R.dimen.row_height) / 3);
						view.setLayoutParams(blankRowParams);
						root.addView(view);
						//------------

						//添加了大标题
						RelativeLayout header = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.detail_item, null);
						TextView title=(TextView) header.findViewById(R.id.title);
						title.setText("定向金额");
						header.setLayoutParams(layoutParams);
						root.addView(header);
						//------------------------------
						try
						{
							for(int i=0;i<jsonArray.length();i++)
							{
								//添加了一个定向金额
								RelativeLayout item = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.detail_item, null);
								TextView itemTitle =(TextView) item.findViewById(R.id.title);
								// Rows in this section use categoryName as the title and
								// remainedAmount as the value.
								itemTitle.setText(jsonArray.getJSONObject(i).optString("categoryName")); 
								TextView tvalue = (TextView) item.findViewById(R.id.value);
								tvalue.setText(jsonArray.getJSONObject(i).optString("remainedAmount"));
								item.setLayoutParams(layoutParams);
								root.addView(item);
							}
						}catch(Exception e){}
					}
				}
			}
		}, data.optString("id"));
	}
}
