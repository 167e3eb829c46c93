/*
 * Drives a shop detail screen on top of the inherited comment list: initData seeds the shared data
 * JSON with a shop id, findShopDetail replaces it with the fetched details and sets hasData, and
 * the action methods read the stored shop object. Navigation, map guidance and dialing do nothing
 * until hasData is set, while favorited and findComment read data directly, so initData must run
 * first. Scroll callbacks track the last visible row so that reaching the end of the comment list
 * requests the next page. Favorite toggling writes the new state back into the stored shop, so the
 * next tap takes the opposite URL.
 */
package com.galtedex.service;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.android.volley.RequestQueue;
import com.beltevan.CallBack;
import com.beltevan.Prompt;
import com.beltevan.bll.Constants;
import com.beltevan.bll.FindShopDetailBLL;
import com.beltevan.yunhao.social.ResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galtedex.HttpclientUtil;
import com.galtedex.R;
import com.galtedex.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailService extends CommentService {
	private ShopDetailView shopDetailView;
	private int lastVisibleIndex;
	/**
	 * Set only after a successful detail fetch; until then data holds just the shop id from
	 * initData.
	 */
	private boolean hasData = false;
	/**
	 * 构造函数
	 * 
	 * @param shopDetailView
	 * @param activity
	 */
	public ShopDetailService(ShopDetailView shopDetailView,Activity activity) {
		super(shopDetailView,activity);
		this.shopDetailView = shopDetailView;
	}
	public void toActivity(Class clazz) {
		if(hasData){
			shopDetailView.toActivity(data.optJSONObject("shop").optString("orgId"),clazz);			
		}
	}

	public void go(Context context) {
		if(hasData){
			JSONObject shop = data.optJSONObject("shop");
			// Guidance starts only when both coordinates are non-empty, and the whole shop object
			// is handed over as a JSON string.
			if(!TextUtils.isEmpty(shop.optString("latitude"))&&!TextUtils.isEmpty(shop.optString("longitude"))){
				shopDetailView.go(data.optJSONObject("shop").toString());				
			}else{
				Prompt.showToast(context, "该店铺没有坐标");
			}
		}
	}

	public void call(Context context, LinearLayout ll_phones,PopupWindow popupWindow) {
		if(hasData){
			// One shared 5dp-high spacer layout, placed after each phone button.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Util.getInstance().dip2px(context, 5.0F));
			String phones = data.optJSONObject("shop").optString("phone");
			// Numbers are separated by single spaces, so a value holding two numbers with one
			// space between gives two candidates, and each is kept only if validPhone accepts it.
			String[] arry = phones.split(" ");
			// Clearing first keeps repeated taps from stacking duplicate buttons.
			ll_phones.removeAllViews();
			List<String> list = new ArrayList<String>();
			for (String phone : arry) {
				if(Util.getInstance().validPhone(phone)){//过滤掉非手机和固定电话
					list.add(phone);
					Button phoneButton = new Button(context);
					phoneButton.setBackgroundResource(R.drawable.button_bg);
					phoneButton.setText(phone);
					ll_phones.addView(phoneButton);
					//加空行
					View view = new View(context);
					view.setLayoutParams(layoutParams);
					ll_phones.addView(view);
					phoneButton.setOnClickListener(new CallPhone(phone,popupWindow));
				}
			}
			// The buttons are built even when only one number passes, but then it is dialed
			// directly and the popup is not shown.
			if(list.size()==1){
				Util.getInstance().callPhone(list.get(0),activity);
			}else if(list.size()>1){
				//显示菜单
				popupWindow.showAtLocation(ll_phones,Gravity.BOTTOM,0,0);
			}else{
				Prompt.showToast(activity,"没有预留电话号码");
			}
		}
	}
	public void ScrollStateChanged(int scrollState,Context context){
		// The next comment page loads only when scrolling has stopped, the tracked last
		// index equals the adapter count, and that count differs from the pager total.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == adapter.getCount()
				&& (lastVisibleIndex != pager.optInt("total"))) {
			findComment(currentPageNo + 1, true,  context);
		}
	}
	public void scroll(int firstVisibleItem, int visibleItemCount){
		// Index of the last visible row, e.g. first 10 with 5 visible gives 14.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}
	/**
	 * 查询店铺详情
	 */
	public void findShopDetail(RequestQueue queue,Context context) {
		// The shop id for the request is read from data when the call is made, so initData or an
		// earlier fetch must already have stored it; a successful reply replaces data wholesale.
		FindShopDetailBLL detailBLL = new FindShopDetailBLL(context, queue);
		detailBLL.findShopDetail(new CallBack<JSONObject>() {

			@Override
			public void run(boolean isError, JSONObject t) {
				if (!isError) {
					data = t;
					hasData = true;
					shopDetailView.setData(data, null);
					JSONObject shop = data.optJSONObject("shop");
					//设置标题
					shopDetailView.setTitle(shop.optString("name"));
					//设置收藏状态
					shopDetailView.showFavorited(shop.optBoolean("isFavorited"));
					//设置徽章
					shopDetailView.setBadge(t.optString("employeeBadge"),t.optString("promotionBadge"),t.optString("wareBadge"));
				}
				// The dialog is closed on both success and error.
				closeDialog();
				
			}
		}, data.optJSONObject("shop").optString("id"), 1);

	}
	/**
	 * 查询评论列表
	 * 
	 * @param pageNo
	 *            页码
	 * @param flag
	 *            列表是否需要刷新
	 * @param context
	 */
	public void findComment(int pageNo, boolean flag, Context context) {
		RequestParams params = new RequestParams();
		params.put("shopId", data.optJSONObject("shop").optString("id"));
		// p is the page number, and flag passes through to the inherited find along with these
		// params.
		params.put("p", pageNo);
		find(pageNo, flag, context, params);
	}
	/**
	 * Replaces data with a minimal shop object holding only the id, which is all findShopDetail
	 * and findComment need before the details arrive.
	 */
	public void initData(String id) {
		JSONObject data = new JSONObject();
		try {
			JSONObject shop = new JSONObject();
			shop.put("id", id);
			data.put("shop", shop);
			this.data = data;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void favorited(Context context) {
		JSONObject shop = data.optJSONObject("shop");
		String id = shop.optString("id");
		// optBoolean gives false when the key is absent, so a shop whose details have not loaded
		// is treated as not favorited and a favorite request is sent.
		boolean isFavorited = shop.optBoolean("isFavorited");
		Prompt.showLoading(context, isFavorited?"正在取消关注":"正在关注");
		String url = isFavorited?Constants.URL_UNFAVORITE:Constants.URL_FAVORITE;
		RequestParams params = new RequestParams();
		params.put("shopId", id);
		HttpclientUtil.post(url, params , new favoritResponse(context,isFavorited));
	}
	
	/**
	 * 菜单设置电话监听
	 * 
	 */
	private class CallPhone implements View.OnClickListener {
		private String phone;
		private PopupWindow popupWindow;
		public CallPhone(String phone,PopupWindow popupWindow) {
			this.phone = phone;
			this.popupWindow = popupWindow;
		}

		@Override
		public void onClick(View v) {
			// 关闭popup窗口
			popupWindow.dismiss();
			Util.getInstance().callPhone(phone, activity);
		}

	}
	/**
	 * Holds the state at request time; on success the stored shop and the view are both set to its
	 * opposite.
	 */
	private class favoritResponse extends ResponseHandler {

		private boolean isFavorited;
		public favoritResponse(Context context,boolean isFavorited) {
			super(context);
			this.isFavorited = isFavorited;
		}

		@Override
		public void successMethod(JSONObject jsonObject) {
			JSONObject shop = data.optJSONObject("shop");
			try {
				shop.put("isFavorited", !isFavorited);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			shopDetailView.showFavorited(!isFavorited);
			Prompt.showToast(context, isFavorited?"取消成功":"关注成功");
		}
		
	}
}
