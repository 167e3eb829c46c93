/*
 * Shows one shop's profile header above a scrolling list of comments on that shop. The loading,
 * paging, favoriting and navigation work is handed to ShopDetailService, which reports back
 * through the ShopDetailView callbacks here (setData, setBadge, showFavorited, setAdapter,
 * toActivity, go, call). init works out the shop id, builds the header and the two popups, wires
 * the listeners, and only then asks the service for the adapter, the first comment page and the
 * shop detail. After a returning screen finishes with result code 1, the comments reload from page
 * 1.
 */
package com.beltevan.yunhao.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ImageLoader;
import com.android.volley.NetworkImageView;
import com.zalmevik.activity.LoginActivity2;
import com.beltevan.LruImageCache;
import com.beltevan.Prompt;
import com.beltevan.yunhao.social.FragmentContacts;
import com.galtedex.R;
import com.galtedex.Util;
import com.galtedex.adapter.ShopDetailAdapter;
import com.galtedex.service.CommentService;
import com.galtedex.service.ShopDetailService;
import com.galtedex.service.ShopDetailView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetail extends CommentActivity implements ShopDetailView,
		View.OnClickListener,AbsListView.OnScrollListener {

	private TextView tv_shopCommentCount, tv_sign, tv_city, tv_category,
			tv_address,tv_activity_badge,tv_ware_badge,tv_employee_badge;
	private NetworkImageView ni_gallery;
	private LinearLayout ll_start,ll_address,ll_phones;
	private RelativeLayout rl_shopHead;
	private ImageView iv_favorited;
	private Button bt_cancel;
	private PopupWindow popupWindow;
	private View popView;
	private ShopDetailService service;
	private TextView tv_commentShop;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopdetail);
		init();

	}

	/**
	 * The id comes from the "id" key of the JSON in the "data" extra when that extra is non-empty,
	 * and otherwise from the plain "id" extra. If the JSON does not parse, id stays null and is
	 * still handed to the service.
	 */
	private void init() {
		String data = getIntent().getStringExtra("data");
		
		service=new ShopDetailService(this,this);
		
		
		String id=null;
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject json = new JSONObject(data);
				id=json.optString("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			id = getIntent().getStringExtra("id");
		}
		// The service gets the id here, before any of the request calls at the end of this method
		// use it.
		service.initData(id);
		//收藏按钮
		iv_favorited = (ImageView) findViewById(R.id.iv_favorited);
		iv_favorited.setOnClickListener(this);
		
		// The header is inflated without a parent and added as a list header, so it scrolls
		// together with the comments as row 0 of the list.
		View headView=getLayoutInflater().inflate(R.layout.activity_shopdetail_head, null);
		tv_activity_badge=(TextView) headView.findViewById(R.id.tv_activity_badge);
		tv_ware_badge=(TextView) headView.findViewById(R.id.tv_ware_badge);
		tv_employee_badge=(TextView) headView.findViewById(R.id.tv_employee_badge);
		
		rl_shopHead=(RelativeLayout)headView.findViewById(R.id.rl_shopHead);
		rl_shopHead.setLayoutParams(getGalleryLayout());
		//页面头中的评论数
		tv_commentCount=(TextView)headView.findViewById(R.id.tv_commentCount);
		//页面头中给商家评论的次数
		tv_shopCommentCount=(TextView)headView.findViewById(R.id.tv_shopCommentCount);
		//商家签名
		tv_sign = (TextView) headView.findViewById(R.id.tv_sign);
		//给商家评论
		tv_commentShop=(TextView)headView.findViewById(R.id.tv_commentShop);
		tv_commentShop.setOnClickListener(this);
		//评论商家中的评论列表
		lv_list = (ListView) findViewById(R.id.lv_list);
		// The header is attached here, before service.setAdapter further down leads to setAdapter
		// in this class installing the list's adapter.
		lv_list.addHeaderView(headView);
		ni_gallery=(NetworkImageView)headView.findViewById(R.id.ni_gallery);
		ni_gallery.setDefaultImageResId(R.drawable.gelogo);
		//商家所属城市
		tv_city=(TextView)headView.findViewById(R.id.tv_city);
		//商家所属种类
		tv_category=(TextView)headView.findViewById(R.id.tv_category);
		//商家评分星级
		ll_start=(LinearLayout)headView.findViewById(R.id.ll_start);
		//商家地址
		tv_address=(TextView)headView.findViewById(R.id.tv_address);
		ll_address=(LinearLayout)headView.findViewById(R.id.ll_address);
		ll_address.setOnClickListener(this);
		//商家电话号码
		headView.findViewById(R.id.ll_phone).setOnClickListener(this);
		headView.findViewById(R.id.ll_activity).setOnClickListener(this);
		headView.findViewById(R.id.ll_cargo).setOnClickListener(this);
		headView.findViewById(R.id.ll_employee).setOnClickListener(this);
		headView.findViewById(R.id.ll_galtedex).setOnClickListener(this);
		// createPopWindow belongs to the superclass and fills super.popView, the comment-input
		// popup, so its send button can only be looked up after this call. The popView field of
		// this class is a separate view, assigned to the phone popup below.
		createPopWindow();
		super.popView.findViewById(R.id.circle_pop_comment_send).setOnClickListener(this);
		lv_list.setOnScrollListener(this);
		
		// These three calls run in order: the adapter first, then comment page 1 without the
		// refresh flag, then the shop detail that arrives in setData.
		service.setAdapter();
		service.findComment(1, false,this);
		service.findShopDetail(queue,this);
		
		
		// This popup lists the shop's phone numbers. Passing true as the last constructor argument
		// makes it focusable, and together with the background and setOutsideTouchable a touch
		// outside it dismisses it.
		popView=getLayoutInflater().inflate(R.layout.pop_selectphone, null);
		popupWindow=new PopupWindow(popView,LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,true);
		//设置动画弹出动画
		popupWindow.setAnimationStyle(R.style.AddBlogPopupWindowAnimation);
		//设置背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		ll_phones=(LinearLayout)popView.findViewById(R.id.ll_phones);
		bt_cancel=(Button)popView.findViewById(R.id.bt_cancel);
		bt_cancel.setOnClickListener(this);
		
	}

	/**
	 * 获取相册的布局
	 * 
	 * @return
	 */
	private LinearLayout.LayoutParams getGalleryLayout() {

		// 获取手机尺寸
		int height = Util.getInstance().getWindowHeight(this);
		// Takes two fifths of the window height minus the navigation bar, with integer division
		// done first. For example, 1920 and a bar of 150 px give (1920-150)/5*2 = 354*2 = 708 px.
		int h = (height - getResources().getDimensionPixelSize(R.dimen.navgation_height)) / 5 * 2;
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
	}

	/**
	 * 显示应用角标
	 */
	@Override
	public void setBadge(String employee_badge,String activity_badge,String ware_badge) {//employee_badge表示员工，activity_badge表示活动，ware_badge表示商品
		// A badge is shown only when its count is non-empty and not "0". Otherwise the view is
		// left untouched rather than hidden.
		if (!TextUtils.isEmpty(employee_badge)&&!employee_badge.equals("0")) {
			tv_employee_badge.setVisibility(View.VISIBLE);
			tv_employee_badge.setText(employee_badge);
		}
		if (!TextUtils.isEmpty(activity_badge)&&!activity_badge.equals("0")) {
			tv_activity_badge.setVisibility(View.VISIBLE);
			tv_activity_badge.setText(activity_badge);
		}
		if (!TextUtils.isEmpty(ware_badge)&&!ware_badge.equals("0")) {
			tv_ware_badge.setVisibility(View.VISIBLE);
			tv_ware_badge.setText(ware_badge);
		}
	}
	
	/**
	 * flag must be "emp", "act" or "ware", and any other value does nothing. INVISIBLE keeps the
	 * badge's layout space, so the header does not shift.
	 */
	private void hideBadge(String flag){
		if (flag.equals("emp")) {
			tv_employee_badge.setVisibility(View.INVISIBLE);
		}else if (flag.equals("act")) {
			tv_activity_badge.setVisibility(View.INVISIBLE);
		}else if(flag.equals("ware")){
			tv_ware_badge.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_address:
			service.go(this);
			break;
		case R.id.bt_cancel:
			popupWindow.dismiss();
			break;
		case R.id.iv_favorited:
			service.favorited(this);
			break;
		case R.id.tv_commentShop:
			service.sendComment(this,"SHOP");
			break;
		case R.id.ll_phone:
			// The service gets the popup's number container and the popup itself, so it can fill
			// in rows for the numbers before showing it.
			service.call(this,ll_phones,popupWindow);
			break;
		case R.id.ll_activity:
			service.toActivity(ShopActivity.class);
			// The badge is hidden here on the view only. setBadge can show it again when new
			// counts arrive.
			hideBadge("act");
			break;
		case R.id.ll_cargo:
			service.toActivity(ShopServiceActivity_.class);
			hideBadge("ware");
			break;
		case R.id.ll_employee:
			service.toActivity(ShopEmployeeActivity_.class);
			hideBadge("emp");
			break;
		case R.id.ll_galtedex:
			// A static refresh flag on FragmentContacts is raised before the login screen opens.
			FragmentContacts.refresh=true;
			startActivity(new Intent(this, LoginActivity2.class));
			break;
		case R.id.circle_pop_comment_send:
			service.createComment(this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 triggers a reload. It asks for page 1 again with the refresh flag
		// set.
		if (resultCode==1) {
			service.findComment(1,true,this);
		}
		
	}



	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		// Scroll state and position are both passed on to the service, which decides when to load
		// the next comment page.
		service.ScrollStateChanged(scrollState,this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		service.scroll(firstVisibleItem, visibleItemCount);
		
	}
	@Override
	public void showLoading(String data) {
		Prompt.showLoading(this, data);
	}

	@Override
	public void toActivity(String id, Class clazz) {
		Intent i=new Intent(this,clazz);
		i.putExtra("id", id);
		startActivity(i);
	}

	@Override
	public void go(String data) {
		startActivity(new Intent(this, DaoHangFirst.class).putExtra("data", data));
		
	}

	@Override
	public void call(String data) {
		Util.getInstance().callPhone(data, this);
	}

	@Override
	public void showToast(String data) {
		Prompt.showToast(this, data);
		
	}

	@Override
	public void setData(JSONObject data,JSONArray skus) {
		// A null data object is ignored. Otherwise the "summary" and "shop" objects are read
		// without null checks.
		if (data!=null) {
			JSONObject summary=data.optJSONObject("summary");
			//给商家评论的星数
			MainActivity.setStar(ll_start,this,Math.round((float) summary.optDouble("score")));
			//给商家评论的条数
			tv_shopCommentCount.setText(summary.optInt("commentTimes")+"人评论>");
			JSONArray galleries = data.optJSONArray("galleries");
			// Only the first gallery entry is shown. With no galleries, the default logo set in
			// init stays.
			if (galleries!=null&&galleries.length()>0) {
				JSONObject gallery=galleries.optJSONObject(0);
				ni_gallery.setImageUrl(gallery.optString("imgPath"), new ImageLoader(queue,LruImageCache.instance()));
			}
			String signature = summary.optString("signature");
			tv_sign.setText(TextUtils.isEmpty(signature)?"":signature);
			JSONObject shop=data.optJSONObject("shop");
			tv_city.setText(shop.optString("cityName"));
			tv_category.setText(shop.optString("businessCategoryName"));
			tv_address.setText(shop.optString("address"));
			
		}
		
	}

	@Override
	public void setTitle(String data) {
		Util.getInstance().setHeadView(this, data);
	}

	@Override
	public ShopDetailAdapter setAdapter(JSONArray data, ShopDetailAdapter adapter, CommentService service) {
		
		// The adapter passed in is ignored and a new one is built on every call. It is returned so
		// the service can keep the instance the list now uses.
		adapter=new ShopDetailAdapter(this,data,queue,service,"SHOP");
		lv_list.setAdapter(adapter);
		return adapter;
	}

	@Override
	public void showFavorited(boolean isFavorited) {
		// The favorite icon is made visible the first time a status is reported.
		if (iv_favorited.getVisibility()==View.INVISIBLE) {
			iv_favorited.setVisibility(View.VISIBLE);
		}
		if (isFavorited) {
			iv_favorited.setImageResource(R.drawable.favorited);
		} else {
			iv_favorited.setImageResource(R.drawable.notfavorited);

		}
	}

}
