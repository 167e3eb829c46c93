/*
 * Shows a list of posts held in a shared JSONArray, each row with avatar, text, a relative day
 * label, an optional image grid and a flattened comment thread, and lets the user comment on a
 * post or reply to a comment. baseInit must run first, because it creates the request queue and
 * both popups that the other methods use. Tapping a row's icon opens an action popup and records
 * the target post. Tapping a comment records the post and the comment being answered. Sending
 * posts the comment, refetches that post, splices its new comments into jsonArray and tells baseAd
 * to redraw.
 */
package com.galtedex.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ImageLoader;
import com.android.volley.NetworkImageView;
import com.android.volley.RequestQueue;
import com.android.volley.Volley;
import com.beltevan.CallBack;
import com.beltevan.LruImageCache;
import com.beltevan.Prompt;
import com.beltevan.bll.BaseBLL;
import com.beltevan.bll.Constants;
import com.beltevan.yunhao.activity.Activity_showImages_;
import com.beltevan.yunhao.activity.BaseActivity;
import com.beltevan.yunhao.social.MyGridView;
import com.galtedex.R;
import com.galtedex.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleBaseActivity extends BaseActivity implements OnClickListener {

	/**
	 * Created in baseInit and shared by every request and image loader, so it is null until
	 * baseInit runs.
	 */
	protected RequestQueue queue;
	private InputMethodManager imm;
	/**
	 * Index of the row whose action popup was last opened, or -1 for none. A second tap on the
	 * same row's icon only resets it to -1.
	 */
	protected int clickId = -1;
	/**
	 * Id of the comment being replied to. Null means the comment targets the post itself, and
	 * sendComment then leaves referId out of the request.
	 */
	protected String referId = null;
	protected BaseAd baseAd;
	protected PopupWindow pop;
	protected View popView;
	protected PopupWindow pop_comment;
	protected Button btn_comment;
	protected EditText et;
	private Button send;
	/**
	 * Id of the post the next comment goes to. It is set either by a row icon tap or by a comment
	 * tap.
	 */
	protected String blogId;

	/**
	 * Post objects read by BaseAd and patched in place by updateAd. Neither this field nor baseAd
	 * is assigned in this class.
	 */
	protected JSONArray jsonArray;
	protected Handler handler = new Handler();
	/**
	 * Day-only pattern used by getDay to cut a timestamp down to the start of its local day.
	 */
	protected SimpleDateFormat simple = new SimpleDateFormat("yyyyMMdd");

	protected ListView lv;

	public void baseInit(ListView lv) {
		queue = Volley.newRequestQueue(this);
		this.lv = lv;

		// popView is reassigned below to the input layout, so after baseInit it refers to the
		// comment input view, not this action popup.
		popView = LayoutInflater.from(this).inflate(R.layout.circle_pop, null);
		pop = new PopupWindow(popView);
		pop.setAnimationStyle(R.style.CirclePopupWindowAnimation);
		// A background drawable is set so that setOutsideTouchable actually dismisses the popup on
		// outside touches.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		// The fixed width matters because the icon handler places the popup to the left of the
		// icon by subtracting this width.
		pop.setWidth(Util.getInstance().dip2px(this, 200.0F));
		btn_comment = (Button) popView.findViewById(R.id.circle_pop_comment);
		btn_comment.setOnClickListener(this);

		popView = LayoutInflater.from(this).inflate(
				R.layout.circle_pop_comment, null);
		// Spans the full display width and is 60dp tall. The final true makes it focusable so the
		// EditText can take typing.
		pop_comment = new PopupWindow(popView, getWindowManager()
				.getDefaultDisplay().getWidth(), Util.getInstance().dip2px(
				this, 60.0F), true);
		pop_comment.setBackgroundDrawable(new BitmapDrawable());
		pop_comment.setOutsideTouchable(true);
		et = (EditText) popView.findViewById(R.id.circle_pop_comment_et);
		send = (Button) popView.findViewById(R.id.circle_pop_comment_send);
		send.setOnClickListener(this);
	}

	/**
	 * 发评论
	 */
	private void sendComment() {
		String content = et.getText().toString();
		// Rejects empty text and text of 200 or more characters. For example, 199 characters are
		// sent, while 200 only show the error toast and send no request.
		if (TextUtils.isEmpty(content) || content.length() >= 200) {
			Prompt.showToast(CircleBaseActivity.this, "评论格式错误");
		} else {
			Prompt.showLoading(CircleBaseActivity.this, "正在提交评论");
			Map<String, String> map = new HashMap<String, String>();
			map.put("blogId", blogId);
			if (referId != null) {
				map.put("referId", referId);
			}
			map.put("content", et.getText().toString());
			// The same BaseBLL is handed to updateAd, so the refresh uses the same queue.
			final BaseBLL bll = new BaseBLL(CircleBaseActivity.this, queue);
			bll.request(new CallBack<JSONObject>() {
				@Override
				public void run(boolean isError, JSONObject t) {
					// On error the input popup stays open with its text, while the loading
					// indicator is hidden in both cases.
					if (!isError) {
						pop_comment.dismiss();
						Prompt.showToast(CircleBaseActivity.this, "评论提交成功");
						updateAd(bll);
					}
					Prompt.hideLoading();
				}
			}, map, Constants.URL_ADDBLOGCOMMENT);
		}
	}

	/**
	 * 更新评论
	 */
	private void updateAd(BaseBLL bll) {
		// Fetches the single post by blogId and expects a list holding exactly one object. It then
		// scans jsonArray for the same id and swaps in that post's comments. If the list size is
		// not 1 or no id matches, nothing changes.
		Map<String, String> params = new HashMap<String, String>();
		params.put("blogId", blogId);
		bll.request(new CallBack<JSONObject>() {

			@Override
			public void run(boolean isError, JSONObject t) {
				if (!isError) {
					JSONArray array = t.optJSONArray("list");
					if (array != null && array.length() == 1) {
						JSONObject obj = array.optJSONObject(0);
						for (int i = 0; i < CircleBaseActivity.this.jsonArray
								.length(); i++) {
							String oldId = CircleBaseActivity.this.jsonArray
									.optJSONObject(i).optString("id");
							if (oldId.equals(obj.optString("id"))) {
								// 找到id相同的，开始更新数据
								CircleBaseActivity.this.jsonArray
										.optJSONObject(i).remove("comments");
								// The old comments were already removed, so if the response lacks
								// a comments array the row is redrawn with no comments.
								try {
									CircleBaseActivity.this.jsonArray
											.optJSONObject(i)
											.putOpt("comments",
													obj.getJSONArray("comments"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Makes getView rebuild the comment views from the patched data.
								// The break stops the scan at the first matching id.
								baseAd.notifyDataSetChanged();
								break;
							}
						}
					}
				}
			}
		}, params, Constants.URL_FINDBLOGBYID);
	}

	/**
	 * 点击评论
	 */
	private void openPopComment(final String hint) {
		// Set before showing so the bottom-anchored popup is pushed above the keyboard.
		pop_comment.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pop_comment.showAtLocation(lv, Gravity.BOTTOM, 0, 0);
		// Clears any previous draft. An empty hint keeps whatever hint the last call set.
		et.setText("");
		if (!TextUtils.isEmpty(hint)) {
			et.setHint(hint);
		}
		// Posting the toggle lets it run after the popup is shown rather than during the same
		// call.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 0);
	}

	/**
	 * 动态列表适配器
	 */
	public class BaseAd extends BaseAdapter {

		@Override
		public int getCount() {
			// A null array counts as empty, so the list can be attached before data arrives.
			return jsonArray == null ? 0 : jsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			return jsonArray.optString(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHold viewHold;
			// Views are inflated once per recycled row and cached in the tag so later binds skip
			// the findViewById calls.
			if (convertView == null) {
				viewHold = new ViewHold();
				convertView = getLayoutInflater().inflate(
						R.layout.circles_item, null);
				viewHold.img = (NetworkImageView) convertView
						.findViewById(R.id.circle_img);
				viewHold.img.setRound(true);
				viewHold.img.setDefaultImageResId(R.drawable.gelogo);
				viewHold.name = (TextView) convertView
						.findViewById(R.id.circle_name);
				viewHold.message = (TextView) convertView
						.findViewById(R.id.circle_message);
				viewHold.date = (TextView) convertView
						.findViewById(R.id.circle_date);
				viewHold.gridView = (MyGridView) convertView
						.findViewById(R.id.circle_gridView);
				viewHold.icon = (ImageView) convertView
						.findViewById(R.id.circle_item_icon);
				viewHold.rel = (RelativeLayout) convertView
						.findViewById(R.id.circle_item_re);
				viewHold.layout = (LinearLayout) convertView
						.findViewById(R.id.circle_item_layout);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}
			// Captured as final so the icon and comment listeners below target this row's post.
			final String id = jsonArray.optJSONObject(position).optString("id");
			final ViewHold finalViewHold = viewHold;
			viewHold.icon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (clickId != position) {
						// 打开
						int[] location = new int[2];
						v.getLocationOnScreen(location);
						pop.setHeight(finalViewHold.rel.getHeight());
						// The popup's right edge sits 25px left of the icon. For example, an icon
						// at x=900 with a 600px-wide popup puts it at x=275. Its height matches
						// the row's RelativeLayout.
						pop.showAtLocation(v, Gravity.NO_GRAVITY, location[0]
								- pop.getWidth() - 25, location[1]);
						clickId = position;
						blogId = id;
						// Opening from the icon always targets the post itself, clearing any
						// earlier reply target.
						referId = null;
					} else {
						// 关闭
						clickId = -1;
					}
				}
			});
			viewHold.img.setImageUrl(jsonArray.optJSONObject(position)
					.optString("avatar"), new ImageLoader(queue, LruImageCache
					.instance()));
			viewHold.name.setText(jsonArray.optJSONObject(position).optString(
					"creatorName"));
			viewHold.message.setText(jsonArray.optJSONObject(position)
					.optString("content"));
			// Day difference is taken between local-midnight starts and divided by 86,400,000 ms.
			// A post at 23:50 yesterday viewed at 00:10 today gives 1, not 0.
			long time = jsonArray.optJSONObject(position).optLong("createTime");
			time = (getDay(System.currentTimeMillis()) - getDay(time))
					/ (86400 * 1000);
			viewHold.date.setText(time == 0 ? "今天" : time + "天前");
			final JSONArray imageJson = jsonArray.optJSONObject(position)
					.optJSONArray("imgs");
			if (imageJson != null && imageJson.length() > 0) {
				viewHold.gridView.setVisibility(View.VISIBLE);
				// A new ImageAdapter is built on every bind with this row's image array.
				BaseAdapter adapter = new ImageAdapter(imageJson);
				viewHold.gridView.setAdapter(adapter);
			} else {
				viewHold.gridView.setVisibility(View.GONE);
			}
			// A recycled row may still hold another post's comment views, so they are cleared
			// before adding this post's comments.
			viewHold.layout.removeAllViews();
			viewHold.layout.setVisibility(View.GONE);
			JSONArray comments = jsonArray.optJSONObject(position).optJSONArray(
					"comments");
			if (comments != null && comments.length() > 0) {
				viewHold.layout.setVisibility(View.VISIBLE);
				for (int i = 0; i < comments.length(); i++) {
					layoutAddView(comments.optJSONObject(i), viewHold.layout,
							id);
				}
			}
			return convertView;
		}

		/**
		 * Formatting to yyyyMMdd and parsing back gives the start of that day in the default time
		 * zone. A parse failure returns 0.
		 */
		private long getDay(long time) {
			long dayStart = 0;
			try {
				dayStart = simple.parse(simple.format(new Date(time))).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return dayStart;
		}

		/**
		 * 增加显示评论用
		 * 
		 * @param obj
		 * @param lin
		 */
		private void layoutAddView(final JSONObject obj, LinearLayout lin,
				final String id) {
			// Builds "name:content", or "name" plus a two-character reply word, the referred name
			// and the content. Spans colour the names. For name "Li" and referred name "Wu", the
			// spans cover 0–2 and 4–6, and the +2 skips the reply word. Sub-comments are added
			// recursively, depth-first, into the same LinearLayout, so nested replies show as a
			// flat list.
			TextView tv = new TextView(CircleBaseActivity.this);
			String name = obj.optString("creatorName");
			String content = obj.optString("content");
			String referCreatorName = obj.optString("referCreatorName");
			SpannableString s;
			if (TextUtils.isEmpty(referCreatorName)) {
				s = new SpannableString(name + ":" + content);
				s.setSpan(new MyClickableSpan(), 0, name.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			} else {
				s = new SpannableString(name + "回复" + referCreatorName + ":"
						+ content);
				s.setSpan(new MyClickableSpan(), 0, name.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				s.setSpan(new MyClickableSpan(), name.length() + 2, name
						.length()
						+ 2 + referCreatorName.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			tv.setText(s);
			// Without LinkMovementMethod the clickable spans would receive no taps.
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			final JSONArray subs = obj.optJSONArray("subs");
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping a comment makes the next comment a reply to it within this row's
					// post.
					blogId = id;
					referId = obj.optString("id");
					openPopComment("回复" + name);
				}
			});
			lin.addView(tv);
			if (subs != null && subs.length() > 0) {
				for (int i = 0; i < subs.length(); i++) {
					layoutAddView(subs.optJSONObject(i), lin, id);
				}
			}
		}

	}

	/**
	 * 动态切换字体颜色
	 */
	private class MyClickableSpan extends ClickableSpan {

		@Override
		public void onClick(View widget) {
			System.out.println("点击了用户");
		}

		/**
		 * Draws the span in the link colour without an underline.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Shared by both adapters. ImageAdapter fills only img.
	 */
	private class ViewHold {
		NetworkImageView img;
		TextView name;
		TextView message;
		TextView date;
		MyGridView gridView;
		ImageView icon;
		RelativeLayout rel;
		LinearLayout layout;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.circle_pop_comment:
			// Dismisses the action popup and resets clickId so the next icon tap opens it again.
			// blogId and referId keep the values set by the icon tap.
			pop.dismiss();
			clickId = -1;
			openPopComment("说点什么吧...");
			break;
		case R.id.circle_pop_comment_send:
			sendComment();
			break;
		default:
			break;
		}
	}

	/**
	 * Appends a suffix to every image URL and opens the image viewer at the tapped index.
	 */
	private void click(JSONArray imageJson, int position) {
		String[] array = new String[imageJson.length()];
		for (int i = 0; i < imageJson.length(); i++) {
			array[i] = imageJson.optString(i) + "!shop";
		}
		Intent intent = new Intent(this, Activity_showImages_.class);
		intent.putExtra("imgs", array);
		intent.putExtra("currentItem", position);
		startActivity(intent);
	}

	/**
	 * Binds one post's image URL array to its grid, one cell per entry.
	 */
	private class ImageAdapter extends BaseAdapter {

		private JSONArray imageJson;

		private ImageAdapter(JSONArray imageJson) {
			this.imageJson = imageJson;
		}

		@Override
		public int getCount() {
			return imageJson.length();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHold viewHold;
			if (convertView == null) {
				viewHold = new ViewHold();
				convertView = getLayoutInflater().inflate(
						R.layout.circle_image, null);
				viewHold.img = (NetworkImageView) convertView
						.findViewById(R.id.circle_content_image);
				viewHold.img.setDefaultImageResId(R.drawable.gelogo);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}
			// The grid loads each URL with a different suffix from the one click passes to the
			// viewer.
			viewHold.img.setImageUrl(imageJson.optString(position) + "!avatar",
					new ImageLoader(queue, LruImageCache.instance()));
			viewHold.img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					click(imageJson, position);
				}
			});
			return convertView;
		}
	}
}
