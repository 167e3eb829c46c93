/*
 * Lists a shop's wares page by page and can filter them by category. init picks the shop id, loads
 * page 1 and requests the category list. getData fetches one page for shopId and typeId, replaces
 * the shared wares array on page 1 or appends to it otherwise, and then refreshes BaseAd, which
 * draws every row straight from wares. onScroll records how far the list is visible, and
 * onScrollStateChanged uses that to request the next page once scrolling stops at the end. Picking
 * a category marks it checked and restarts at page 1 with that filter.
 */
package com.beltevan.yunhao.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.ImageLoader;
import com.android.volley.NetworkImageView;
import com.beltevan.CallBack;
import com.beltevan.DemoApplication;
import com.beltevan.LruImageCache;
import com.beltevan.Prompt;
import com.beltevan.bll.Constants;
import com.beltevan.bll.FindShopDetailBLL;
import com.beltevan.yunhao.social.ResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galtedex.HttpclientUtil;
import com.galtedex.R;
import com.galtedex.Util;
import com.galtedex.adapter.WareTypeAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_shopservice)
public class ShopServiceActivity extends BaseActivity implements AbsListView.OnScrollListener,AdapterView.OnItemClickListener {

	@ViewById
	ListView lv_list;
	@ViewById
	ListView lv_type;
	private WareTypeAdapter adapter;
	private BaseAd baseAd;
	/**
	 * currPage is the page last requested. totalPage and totalSize come from the response's
	 * "pager".
	 */
	private int currPage,totalPage,totalSize;
	private int lastVisibleIndex;
	private String shopId;
	/**
	 * typeId is null until a category is picked, and is passed as the filter with every page
	 * request.
	 */
	private String typeId;
	private JSONArray wares;
	@AfterViews
	public void init(){
		Util.getInstance().setHeadView(this, "店铺商品");
		
		baseAd=new BaseAd();
		lv_list.setAdapter(baseAd);
		lv_list.setOnItemClickListener(this);
		lv_list.setOnScrollListener(this);
		
		// The shop id comes from the "id" extra when present, and otherwise from the logged-in
		// user's shop.
		if (getIntent().getStringExtra("id")!=null) {
			shopId=getIntent().getStringExtra("id");
		} else {
			shopId=DemoApplication.loginUser.getShopId();
		}
		getData(1);
		
		RequestParams param=new RequestParams();
		param.put("orgId",shopId);
		HttpclientUtil.post(Constants.URL_FINDWARECATS, param, new WareTypeResponse(this));
	}
	
	private void getData(final int pageNo) {
		currPage=pageNo;
		Prompt.showLoading(this, "正在获取店铺商品...");
		FindShopDetailBLL detailBLL=new FindShopDetailBLL(this,queue);
		detailBLL.findWares(new CallBack<JSONObject>() {
			
			@Override
			public void run(boolean isError, JSONObject obj) {
				if (!isError) {
					JSONArray w=obj.optJSONArray("list");
					JSONObject pager=obj.optJSONObject("pager");
					totalPage=pager.optInt("totalPages");
					totalSize=pager.optInt("total");
					
					// Page 1 replaces the array, so choosing a new category discards the wares
					// already loaded. Later pages are appended to the same array in place.
					if (pageNo==1) {
						wares=w;
					} else {
						for (int i = 0; i < w.length(); i++) {
							wares.put(w.optJSONObject(i));
						}
					}
					baseAd.notifyDataSetChanged();
				}
				Prompt.hideLoading();
			}
		}, shopId, pageNo, typeId);
	}

	@Click(R.id.ll_type)
	public void click(View v){
		if(lv_type.getVisibility()==View.VISIBLE){
			lv_type.setVisibility(View.GONE);
		}else{
			lv_type.setVisibility(View.VISIBLE);
		}
	}
	
	@ItemClick(R.id.lv_type)
	public void itemClick(int position){
		setSelect(position);
		lv_type.smoothScrollToPosition(position);
		// The chosen category's id becomes the filter, and loading restarts from page 1.
		typeId=adapter.getItem(position).optString("id");
		getData(1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked position indexes wares directly, because this list has no header rows.
		if (wares!=null) {
			Intent intent=new Intent(this,CargoDetailActivity_.class);
			intent.putExtra("id",wares.optJSONObject(position).optString("id"));
			startActivity(intent);
			// Only the clicked row's view is changed here, and the badge value in wares is not
			// touched.
			TextView unreadView=(TextView) view.findViewById(R.id.tv_unread);
			if (unreadView.getVisibility()==View.VISIBLE) {
				unreadView.setVisibility(View.INVISIBLE);
			}
		}
	}
	/**
	 * The chosen index gets isChecked true and every other category gets false, and then the
	 * adapter is refreshed with the same array.
	 */
	public void setSelect(int position) {
		JSONArray array = adapter.getArray();
		for (int i = 0; i < array.length(); i++) {
			try {
				if (i == position) {
					array.optJSONObject(i).put("isChecked", true);
				} else {
					array.optJSONObject(i).put("isChecked", false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		adapter.refresh(array);
	}
	
	
	
	private class BaseAd extends BaseAdapter{

		@Override
		public int getCount() {
			// The list shows zero rows until the first page arrives.
			return wares==null?0:wares.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHold viewHold=null;
			// A new row is inflated only when there is no view to reuse. A reused row takes its
			// holder from the tag.
			if (view==null) {
				viewHold=new ViewHold();
				view=getLayoutInflater().inflate(R.layout.service_item, null);
				viewHold.img=(NetworkImageView)view.findViewById(R.id.ni_image);
				viewHold.img.setDefaultImageResId(R.drawable.gelogo);
				viewHold.tv_name=(TextView)view.findViewById(R.id.tv_name);
				viewHold.tv_price=(TextView)view.findViewById(R.id.tv_price);
				viewHold.tv_unread=(TextView)view.findViewById(R.id.tv_unread);
				view.setTag(viewHold);
			} else {
				viewHold=(ViewHold) view.getTag();
			}
			viewHold.img.setImageUrl(wares.optJSONObject(position).optString("picture"),new ImageLoader(queue,LruImageCache.instance()) );
			viewHold.tv_name.setText(wares.optJSONObject(position).optString("name"));
			// The unit "元" is appended to the price before the string goes to getMoney.
			viewHold.tv_price.setText(Util.getInstance().getMoney(wares.optJSONObject(position).optString("price")+"元"));
			// The unread marker shows only when the ware's badge equals 1.
			viewHold.tv_unread.setVisibility(wares.optJSONObject(position).optInt("badge")==1?View.VISIBLE:View.INVISIBLE);
			return view;
		}
		
	}
	
	private class ViewHold{
		private NetworkImageView img;
		private TextView tv_name,tv_price;
		private TextView tv_unread;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page loads only when scrolling stops with the last loaded row in view. For
		// example, with 20 wares, 6 rows shown from row 14 give 20, and page currPage+1 is
		// requested if 20 is less than totalSize. Otherwise a toast says everything is loaded.
		if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&lastVisibleIndex==wares.length()) {
			if (totalPage<=1) {
				return;
			}
			if (lastVisibleIndex<totalSize) {
				getData(currPage+1);
			} else {
				Prompt.showToast(this, "数据已经加载完毕");
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// This is the number of rows up to and including the last visible one. For example, 14 + 6
		// = 20.
		lastVisibleIndex=firstVisibleItem+visibleItemCount;
	}
	
	
	private class WareTypeResponse extends ResponseHandler{

		public WareTypeResponse(Context context) {
			super(context);
		}

		@Override
		public void successMethod(JSONObject response) {
			// The category list replaces any earlier adapter, and itemClick and setSelect then
			// read from it.
			adapter=new WareTypeAdapter(ShopServiceActivity.this, response.optJSONArray("list"));
			lv_type.setAdapter(adapter);
		}
	}
	
}
