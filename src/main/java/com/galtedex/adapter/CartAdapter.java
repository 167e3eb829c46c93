/*
 * Binds a shopping cart grouped by shop to an expandable list: each group is a shop JSON object,
 * and its children are the objects in its items array. The adapter only displays data and passes
 * user actions to CartService, which holds the cart logic. Those actions are group checks, item
 * checks, plus and minus, typed quantities and row clicks. The array is replaced through Refresh
 * or setArray. update switches quantities between plain text and editable fields, and when editing
 * ends it asks the service to refresh the money.
 */
package com.galtedex.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ImageLoader;
import com.android.volley.NetworkImageView;
import com.android.volley.RequestQueue;
import com.beltevan.LruImageCache;
import com.galtedex.R;
import com.galtedex.Util;
import com.galtedex.service.CartService;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartAdapter extends BaseExpandableListAdapter {

	private Context context;
	private JSONArray array;
	private RequestQueue queue;
	private CartService service;
	/**
	 * This is true while the cart is in edit mode; it decides which quantity view each child row
	 * shows and whether a TextChange watcher is attached.
	 */
	private boolean isUpdate;

	
	public JSONArray getArray() {
		return array;
	}

	public void setArray(JSONArray array) {
		this.array = array;
	}

	public CartAdapter(Context context, RequestQueue queue,
			CartService service) {
		super();
		this.context = context;
		this.queue = queue;
		this.service = service;
	}

	@Override
	public int getGroupCount() {
		// A null array, before Refresh or setArray is called, shows no groups.
		return array == null ? 0 : array.length();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group must have an items array; the child count is that array's length.
		return getGroup(groupPosition).optJSONArray("items").length();
	}

	@Override
	public JSONObject getGroup(int groupPosition) {
		return array.optJSONObject(groupPosition);
	}

	@Override
	public JSONObject getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).optJSONArray("items").optJSONObject(
				childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions, which shift when the array changes, and that matches hasStableIds
		// returning false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		HoldView holdView=null;
		if (null == convertView) {
			holdView=new HoldView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.cart_list_group, null);
			holdView.cb_check=(CheckBox) convertView.findViewById(R.id.cb_check);
			holdView.tv_shopName=(TextView) convertView.findViewById(R.id.tv_shopName);
			convertView.setTag(holdView);
		}else{
			holdView=(HoldView) convertView.getTag();
		}
		holdView.tv_shopName.setText(getGroup(groupPosition).optString("wareOrgName"));
		// A group shows as unchecked unless its JSON has isChecked set to true.
		holdView.cb_check.setChecked(getGroup(groupPosition).optBoolean("isChecked", false));
		// A new listener is set on every bind, so a recycled row reports the group it shows now.
		holdView.cb_check.setOnClickListener(new GroupCheck(groupPosition));
		convertView.setPressed(true);
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		HoldView holdView=null;
		if (null == convertView) {
			holdView=new HoldView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.cart_list_item, null);
			holdView.cb_check=(CheckBox) convertView.findViewById(R.id.cb_check);
			holdView.tv_wareName=(TextView) convertView.findViewById(R.id.tv_wareName);
			holdView.tv_wareNum=(TextView) convertView.findViewById(R.id.tv_wareNum);
			holdView.et_wareNum=(EditText) convertView.findViewById(R.id.et_wareNum);
			holdView.tv_money=(TextView) convertView.findViewById(R.id.tv_money);
			holdView.iv_add=(ImageView)convertView.findViewById(R.id.iv_add);
			holdView.iv_jian=(ImageView)convertView.findViewById(R.id.iv_jian);
			holdView.ll_updateNum=(LinearLayout) convertView.findViewById(R.id.ll_updateNum);
			holdView.ni_image=(NetworkImageView)convertView.findViewById(R.id.ni_image);
			holdView.ni_image.setDefaultImageResId(R.drawable.default_image);
			holdView.ni_image.setRound(true);
			convertView.setTag(holdView);
		}else{
			holdView=(HoldView) convertView.getTag();
		}
		JSONObject obj=getChild(groupPosition, childPosition);
		// A recycled row still carries the watcher of the item it showed before.
		holdView.et_wareNum.removeTextChangedListener(holdView.textChange);
		if(isUpdate){
			//更新数量
			holdView.ll_updateNum.setVisibility(View.VISIBLE);
			holdView.tv_wareNum.setVisibility(View.GONE);
			// In edit mode a fresh watcher is bound to this item; outside edit mode none is
			// attached, because the previous watcher was removed above.
			holdView.textChange=new TextChange(holdView.et_wareNum,obj);
			holdView.et_wareNum.addTextChangedListener(holdView.textChange);
		}else{
			holdView.ll_updateNum.setVisibility(View.GONE);
			holdView.tv_wareNum.setVisibility(View.VISIBLE);
		}
		holdView.cb_check.setChecked(obj.optBoolean("isChecked", false));
		holdView.tv_wareName.setText(Util.getInstance().ToDBC(obj.optString("wareName")));
		// In edit mode the watcher is already attached, so this setText itself triggers
		// afterTextChanged and so calls service.updateCount with the current value.
		holdView.et_wareNum.setText(obj.optString("num"));
		holdView.tv_wareNum.setText(obj.optString("num"));
		// skuPrice is parsed as a BigDecimal and rounded half up to two places, so "12.345" shows
		// as ￥12.35. A missing price gives an empty string, on which new BigDecimal throws
		// NumberFormatException.
		holdView.tv_money.setText("￥"+new BigDecimal(obj.optString("skuPrice")).setScale(2, BigDecimal.ROUND_HALF_UP));
		// The "!avatar" suffix is appended to every picture URL before loading.
		holdView.ni_image.setImageUrl(obj.optString("picture")+"!avatar", new ImageLoader(queue, LruImageCache.instance()));
		//checkbox事件
		holdView.cb_check.setOnClickListener(new childCheck(groupPosition, childPosition));
		//增减数量
		holdView.iv_add.setOnClickListener(new UpdateCount(true, obj,holdView.et_wareNum));
		holdView.iv_jian.setOnClickListener(new UpdateCount(false, obj,holdView.et_wareNum));
		// A row click looks up the child again by position at click time and passes its wareId to
		// service.startToWare.
		convertView.setOnClickListener(new View.OnClickListener(){
	        @Override
	        public void onClick(View view) {
	            service.startToWare(getChild(groupPosition,childPosition).optString("wareId"));
	        }  
	    });
		return convertView;
	}

	/** 刷新数据 重新加载listview */
	public void Refresh(JSONArray jsonArray) {
		// This replaces the whole array and redraws the list, whereas setArray changes the data
		// without notifying the list.
		this.array = jsonArray;
		notifyDataSetChanged();
	}

	/** 点击编辑购物车触发 */
	public void update(boolean update) {
		// Redraws every row so each child switches its quantity view; when leaving edit mode it
		// then calls service.refreshMoney.
		isUpdate = update;
		this.notifyDataSetChanged();
		if (!update)
			service.refreshMoney();
	}

	/** 子商品 点击check事件 */
	private class childCheck implements View.OnClickListener {
		private int groupPosition;
		private int childPosition;

		public childCheck(int groupPosition, int childPosition) {
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}

		@Override
		public void onClick(View v) {
			// Passes the clicked CheckBox together with the item's group and child positions.
			service.childCheck((CheckBox) v, groupPosition, childPosition);
		}

	}

	/** 处理增加或减少 */
	private class UpdateCount implements View.OnClickListener {

		private boolean isAdd;
		/**
		 * Holds the JSON object captured at bind time rather than a position, so the service gets
		 * that exact item.
		 */
		private JSONObject obj;
		private EditText editText;

		public UpdateCount(boolean isAdd, JSONObject obj, EditText editText) {
			this.isAdd = isAdd;
			this.obj = obj;
			this.editText = editText;
		}

		@Override
		public void onClick(View v) {
			service.addOrSub(this.obj, this.isAdd, this.editText);
		}
	}

	/** 监听购物车某个商品数量改变 */
	private class TextChange implements TextWatcher {

		private JSONObject obj;
		private EditText editText;

		public TextChange(EditText editText, JSONObject obj) {
			this.editText = editText;
			this.obj = obj;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Every change to the quantity field, including the setText during binding, goes to
			// service.updateCount along with the field and its item.
			service.updateCount(s, this.editText, this.obj);
		}
	}

	/** 点选全部商品 */
	private class GroupCheck implements View.OnClickListener {
		private int groupPosition;

		public GroupCheck(int groupPosition) {
			this.groupPosition = groupPosition;
		}

		@Override
		public void onClick(View v) {
			service.checkGroup((CheckBox) v, groupPosition);
		}
	}
	
	private class HoldView{
		TextView tv_shopName,tv_wareName,tv_wareNum,tv_money;
		CheckBox cb_check;
		ImageView iv_add,iv_jian;
		NetworkImageView ni_image;
		LinearLayout ll_updateNum;
		EditText et_wareNum;
		/**
		 * This is the watcher now attached to et_wareNum; it is kept so the next bind can remove
		 * it.
		 */
		TextChange textChange;
	}

}
