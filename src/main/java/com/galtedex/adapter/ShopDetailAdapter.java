/*
 * Renders comment rows: author name, creation date, content, avatar and the commented target, plus
 * any replies, which CommentService.appendComment draws into the row. Tapping the avatar opens the
 * member page, the reply icon opens the service's input popup for that comment, and the target
 * name opens a ware or employee detail page. The target name is hidden for rows whose targetType
 * equals the hide value given to the constructor.
 */
package com.galtedex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ImageLoader;
import com.android.volley.NetworkImageView;
import com.android.volley.RequestQueue;
import com.beltevan.LruImageCache;
import com.beltevan.yunhao.activity.CargoDetailActivity_;
import com.beltevan.yunhao.activity.EmployeeDetailActivity_;
import com.beltevan.yunhao.activity.MemberInfoActivity_;
import com.galtedex.R;
import com.galtedex.service.CommentService;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopDetailAdapter extends MyAdapter {

	private CommentService service;
	private RequestQueue queue;
	/**
	 * Formats createTime, read as milliseconds since the epoch, as year-month-day; a missing
	 * createTime becomes 0 and shows the epoch.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Rows whose targetType equals this value don't show a target name.
	 */
	private String hide;

	public ShopDetailAdapter(Activity activity, JSONArray array,
			RequestQueue queue, CommentService service, String hide) {
		super(activity, array);
		this.queue = queue;
		this.service = service;
		this.hide = hide;
	}

	@Override
	protected View view(int position, View v, ViewGroup parent) {
		HoldView holdView;
		if (v == null) {
			holdView = new HoldView();
			v = activity.getLayoutInflater().inflate(
					R.layout.activity_shopdetail_comment, null);
			holdView.tv_name = (TextView) v.findViewById(R.id.tv_name);
			holdView.tv_date = (TextView) v.findViewById(R.id.tv_date);
			holdView.tv_content = (TextView) v.findViewById(R.id.tv_content);
			holdView.ll_comment = (LinearLayout) v
					.findViewById(R.id.ll_comment);
			holdView.tv_targetName = (TextView) v
					.findViewById(R.id.tv_targetName);
			// The underline is set once per inflated row, and recycled rows keep the flag.
			holdView.tv_targetName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			holdView.iv_createComment = (ImageView) v
					.findViewById(R.id.iv_createComment);
			holdView.ni_avatar = (NetworkImageView) v
					.findViewById(R.id.ni_avatar);
			holdView.ni_avatar.setRound(true);
			// This default image shows while the avatar URL loads.
			holdView.ni_avatar.setDefaultImageResId(R.drawable.gelogo);
			v.setTag(holdView);
		} else {
			holdView = (HoldView) v.getTag();
		}

		JSONObject obj = array.optJSONObject(position);
		holdView.tv_name.setText(obj.optString("creatorName"));
		holdView.tv_date.setText(dateFormat.format(new Date(obj
				.optLong("createTime"))));
		holdView.tv_content.setText(obj.optString("content"));
		holdView.ni_avatar.setOnClickListener(new ClickImg(obj
				.optString("creatorId")));
		holdView.ni_avatar.setImageUrl(obj.optString("creatorAvatar")
				+ "!avatar", new ImageLoader(queue, LruImageCache.instance()));
		holdView.iv_createComment.setOnClickListener(new Click(position));

		if (obj.optString("targetType").equals(hide)) {
			// INVISIBLE keeps the name's space in the layout, where GONE would collapse it.
			holdView.tv_targetName.setVisibility(View.INVISIBLE);
		} else {
			holdView.tv_targetName.setVisibility(View.VISIBLE);
			holdView.tv_targetName.setText(obj.optString("targetName"));
			holdView.tv_targetName
					.setOnClickListener(new ClickTargetName(position));
		}

		// subs is read without a null check, so every comment needs a subs array, even an empty
		// one.
		JSONArray array = obj.optJSONArray("subs");
		if (array.length() > 0) {
			holdView.ll_comment.setVisibility(View.VISIBLE);
			// Replies left from a recycled row are cleared before the new ones are appended.
			holdView.ll_comment.removeAllViews();
			service.appendComment(array, holdView.ll_comment,
					obj.optString("id"));
		} else {
			holdView.ll_comment.setVisibility(View.GONE);
		}

		return v;
	}

	private class HoldView {
		NetworkImageView ni_avatar;
		ImageView iv_createComment;
		TextView tv_name, tv_date, tv_content, tv_targetName;
		LinearLayout ll_comment;
	}

	/**
	 * Reads the comment at click time from the current array by position, and passes the comment
	 * id as both of openPopWindow's id arguments.
	 */
	private class Click implements View.OnClickListener {

		private int position;

		public Click(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			JSONObject obj = array.optJSONObject(position);
			String id = obj.optString("id");
			service.openPopWindow("说点什么吧...", id, id);
		}
	}

	/**
	 * WARE opens the ware detail and EMPLOYEE the employee detail; any other target type does
	 * nothing.
	 */
	private class ClickTargetName implements View.OnClickListener {

		private int position;

		public ClickTargetName(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = null;
			JSONObject obj = array.optJSONObject(position);
			String id = obj.optString("targetId");
			if(obj.optString("targetType").equals("WARE")){
				intent = new Intent(activity,
						CargoDetailActivity_.class);
			}else if(obj.optString("targetType").equals("EMPLOYEE")){
				intent = new Intent(activity,
						EmployeeDetailActivity_.class);
			}
			if (intent == null) return;
			intent.putExtra("id", id);
			activity.startActivity(intent);
		}

	}

	/**
	 * The phone field receives the comment's creatorId, which is sent as the phone extra along
	 * with type add.
	 */
	private class ClickImg implements View.OnClickListener {
		private String phone;

		public ClickImg(String phone) {
			this.phone = phone;
		}

		@Override
		public void onClick(View v) {
			activity.startActivity(new Intent(activity,
					MemberInfoActivity_.class).putExtra("phone", phone).putExtra("type", "add"));
		}

	}

}
