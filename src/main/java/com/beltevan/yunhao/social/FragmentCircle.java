/*
 * Shows a paged feed of posts fetched as JSON and lets the user comment on a post or reply to a
 * comment. init builds the request queue and two popups (an action popup beside each row and a
 * full-width input bar), then asks for page 1. getData fills the shared jsonArray that BaseAd
 * renders, and scrolling to the bottom requests further pages. Tapping a row's icon or a comment
 * records blogId and referId; sendComment posts the text, then updateAd refetches that one post
 * and swaps in its comments. A post returned by AddBlogActivity is put at the top of the list.
 */
package com.beltevan.yunhao.social;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.volley.ImageLoader;
import com.android.volley.NetworkImageView;
import com.android.volley.RequestQueue;
import com.android.volley.Volley;
import com.beltevan.CallBack;
import com.beltevan.LruImageCache;
import com.beltevan.Prompt;
import com.beltevan.bll.BaseBLL;
import com.beltevan.bll.CircleBLL;
import com.beltevan.bll.Constants;
import com.beltevan.yunhao.fragment.BaseFragment;
import com.galtedex.R;
import com.galtedex.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCircle extends BaseFragment implements OnClickListener,
		OnScrollListener, OnEditorActionListener {

	/**
	 * Root layout inflated in onCreateView; init looks every child view up inside it.
	 */
	private View view;

	private ListView lv;

	private RequestQueue queue;

	/**
	 * Every loaded post in display order; both adapters and the scroll and result handlers read
	 * this one array.
	 */
	private JSONArray jsonArray;

	/**
	 * Small action popup shown beside a row's icon; its button opens the comment input bar.
	 */
	private PopupWindow pop;

	private View popView;

	private Button btn_comment;

	/**
	 * Position of the row whose action popup was last opened, or -1 when none is open.
	 */
	private int clickId = -1;

	public PopupWindow pop_comment;

	private EditText et;

	private int currPage;
	private boolean loading;
	private int totalPage;
	/**
	 * One past the last visible row, kept by onScroll and compared with the loaded count to detect
	 * the bottom.
	 */
	private int lastVisibleIndex;
	/**
	 * Total post count reported by the server, raised by one when a new post is put at the top
	 * locally.
	 */
	private int totalSize;

	private BaseAd baseAd;

	private Handler handler = new Handler();

	/**
	 * Post that the next comment is attached to, set by a row's icon or by tapping a comment.
	 */
	private String blogId;

	/**
	 * Comment being replied to; null means the next comment goes directly on the post.
	 */
	private String referId = null;
	private ImageView addBlog;

	private InputMethodManager imm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_circle, null);
		init();
		return view;
	}

	private void init() {
		queue = Volley.newRequestQueue(getActivity());
		lv = (ListView) view.findViewById(R.id.circle_listview);
		addBlog = (ImageView) view.findViewById(R.id.circle_addBlog);
		addBlog.setOnClickListener(this);
		// Page 1 is requested before the popups exist; the response arrives through the queue
		// later, after init has returned.
		getData(1);

		popView = LayoutInflater.from(getActivity()).inflate(R.layout.circle_pop, null);
		pop = new PopupWindow(popView);
		pop.setAnimationStyle(R.style.CirclePopupWindowAnimation);
		// A background drawable is set together with outside touch so that a tap outside the popup
		// closes it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		// Only the width is fixed here; the height is set each time from the row it opens beside.
		pop.setWidth(dipToPx(getActivity(), 200));
		btn_comment = (Button) popView.findViewById(R.id.circle_pop_comment);
		btn_comment.setOnClickListener(this);
		
		// popView is reassigned here, so from now on it refers to the comment bar; the action
		// popup keeps the first view.
		popView = LayoutInflater.from(getActivity()).inflate(
				R.layout.circle_pop_comment, null);
		// Full screen width and 60 dp high; the final true makes the popup focusable so its
		// EditText can receive typing.
		pop_comment = new PopupWindow(popView, getActivity().getWindowManager()
				.getDefaultDisplay().getWidth(), dipToPx(getActivity(), 60),
				true);
		pop_comment.setBackgroundDrawable(new BitmapDrawable());
		pop_comment.setOutsideTouchable(true);
		et = (EditText) popView.findViewById(R.id.circle_pop_comment_et);
		et.setOnEditorActionListener(this);
		
	}

	private void getData(final int pageNo) {
		// currPage holds the last page that arrived; loading is set while a page is requested.
		loading = true;
		Prompt.showLoading(getActivity(), "正在获取朋友圈信息");
		final CircleBLL bll = new CircleBLL(getActivity(), queue);
		bll.findCircle(new CallBack<JSONObject>() {

			@Override
			public void run(boolean isError, JSONObject t) {
				// Cleared before the error check so a failed request does not block later page
				// loads.
				loading = false;
				if (!isError) {
					currPage = pageNo;
					JSONArray list = t.optJSONArray("list");
					JSONObject obj = t.optJSONObject("pager");
					totalPage = obj.optInt("totalPages");
					totalSize = obj.optInt("total");
					// Page 1 replaces the whole array and builds a new adapter, and the scroll
					// listener is only attached once data exists. Later pages append each entry
					// and only notify the adapter.
					if (pageNo == 1) {
						jsonArray = list;
						baseAd = new BaseAd();
						lv.setAdapter(baseAd);
						lv.setOnScrollListener(FragmentCircle.this);
					} else {
						for (int i = 0; i < list.length(); i++) {
							jsonArray.put(list.optJSONObject(i));
						}
						baseAd.notifyDataSetChanged();
					}
				}
				// The loading prompt is hidden on both success and error.
				Prompt.hideLoading();
			}
		}, pageNo);
	}

	@Override
	public void onPause() {
		// The input bar is dismissed so it is not left on screen while the fragment is paused.
		if (pop_comment != null && pop_comment.isShowing()) {
			pop_comment.dismiss();
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Stopping the queue halts its dispatchers, so queued requests are not sent after the
		// views are gone.
		queue.stop();
		super.onDestroyView();
	}

	/**
	 * Row holder shared by both adapters; ImageAdapter fills only img.
	 */
	private class ViewHold {
		NetworkImageView img;
		TextView name, message, date;
		ImageView icon;
		RelativeLayout rel;
		LinearLayout layout;
		MyGridView gridView;
	}

	private class BaseAd extends BaseAdapter {

		@Override
		public int getCount() {
			return jsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns the post's JSON text form instead of the object.
			return jsonArray.optString(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHold viewHold = null;
			// Views are looked up once per new row and cached in the tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				viewHold = new ViewHold();
				convertView = LayoutInflater.from(getActivity()).inflate(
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
			final String id = jsonArray.optJSONObject(position).optString("id");
			final ViewHold finalViewHold = viewHold;
			viewHold.icon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap on the same row's icon twice in a row only resets clickId instead of
					// reopening the popup.
					if (clickId != position) {
						int[] location = new int[2];
					    v.getLocationOnScreen(location);
					    pop.setHeight(finalViewHold.rel.getHeight());
						// The popup's left edge is its own width plus 25 px left of the icon, so
						// it sits to the icon's left, and its height matches the row.
						pop.showAtLocation(v, Gravity.NO_GRAVITY, location[0]-pop.getWidth()-25, location[1]);
						clickId = position;
						blogId = id;
						// Clearing referId makes a comment started from this popup a direct
						// comment on the post.
						referId = null;
					} else {
						clickId = -1;
					}
				}
			});

			// The avatar URL gets the small suffix; a new ImageLoader per bind shares the one LRU
			// cache.
			viewHold.img.setImageUrl(jsonArray.optJSONObject(position)
					.optString("avatar") + "!small", new ImageLoader(queue,
					LruImageCache.instance()));
			viewHold.name.setText(jsonArray.optJSONObject(position).optString(
					"creatorName"));
			viewHold.message.setText(jsonArray.optJSONObject(position)
					.optString("content"));
			long time = jsonArray.optJSONObject(position)
					.optLong("createTime");
			// Whole days elapsed plus one: a post made 36 hours ago gives 129,600,000 / 86,400,000
			// = 1, shown as 2.
			viewHold.date.setText(((System.currentTimeMillis() - time)
					/ (1000 * 60 * 60 * 24)) + 1 + "天前");

			JSONArray imageJson = jsonArray.optJSONObject(position).optJSONArray(
					"imgs");
			BaseAdapter adapter = null;
			// A missing or empty image list hides the grid, so a recycled row never keeps another
			// post's images.
			if (imageJson != null && imageJson.length() > 0) {
				viewHold.gridView.setVisibility(View.VISIBLE);
				adapter = new ImageAdapter(imageJson);
				viewHold.gridView.setAdapter(adapter);
			} else {
				viewHold.gridView.setVisibility(View.GONE);
			}
			// Recycled rows still hold the previous post's comment views, so they are cleared
			// before the new ones are added.
			viewHold.layout.removeAllViews();
			viewHold.layout.setVisibility(View.GONE);
			JSONArray comments = jsonArray.optJSONObject(position).optJSONArray("comments");
			if (comments != null && comments.length() > 0) {
				viewHold.layout.setVisibility(View.VISIBLE);
				for (int i = 0; i < comments.length(); i++) {
					layoutAddView(comments.optJSONObject(i), viewHold.layout, id);
				}
			}

			return convertView;
		}

		/**
		 * Adds one comment line to lin, then its subs in order, recursing depth-first so every
		 * reply lands flat after its parent.
		 */
		private void layoutAddView(final JSONObject obj, LinearLayout lin, final String id) {
			TextView tv = new TextView(getActivity());
			final String name = obj.optString("creatorName");
			String content = obj.optString("content");
			// The replied-to name passes through ToDBC before it is measured for the span offsets.
			String referCreatorName = Util.getInstance().ToDBC(obj.optString("referCreatorName"));
			SpannableString s = null;
			if (TextUtils.isEmpty(referCreatorName)) {
				s = new SpannableString(name + ":" + content);
				s.setSpan(new MyClickableSpan(), 0, name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			} else {
				s = new SpannableString(name+"回复" +referCreatorName+ ":"+content);
				s.setSpan(new MyClickableSpan(), 0, name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				// The second span skips the two-character reply word: name "Li" and
				// referCreatorName "Wang" mark 0 to 2 and 4 to 8.
				s.setSpan(new MyClickableSpan(), name.length()+2, referCreatorName.length() + name.length() + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			tv.setText(s);
			// LinkMovementMethod is needed for the ClickableSpans to receive taps.
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			JSONArray subs = obj.optJSONArray("subs");
			tv.setOnClickListener(FragmentCircle.this);
			tv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping a comment targets a reply to it: the post id and this comment's id
					// go into the next request.
					blogId = id;
					referId = obj.optString("id");
					openPopComment("回复"+name);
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
	 * Rounds half away from zero: density 1.5 and 200 dip give 300.5, cast to 300.
	 */
	public static int dipToPx(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + (dip >= 0 ? 0.5f : -0.5f));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.circle_pop_comment:
			pop.dismiss();
			// Opens the input bar for a direct comment; blogId and referId were already set by the
			// row's icon.
			openPopComment("说点什么吧...");
			break;
		case R.id.circle_addBlog:
			// Request code 0; onActivityResult only acts on result code 1.
			startActivityForResult(new Intent(getActivity(), AddBlogActivity.class), 0);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 1) {
			super.onActivityResult(requestCode, resultCode, data);
			try {
				// The new post arrives as JSON text in the blog extra and is put first by copying
				// it plus every old entry into a new array.
				JSONObject obj = new JSONObject(data.getStringExtra("blog"));
				JSONArray array = new JSONArray();
				array.put(obj);
				for (int i = 0; i < jsonArray.length(); i++) {
					array.put(jsonArray.get(i));
				}
				jsonArray = array;
				totalSize++;
				baseAd.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Scrolls back to the top so the new post is visible.
			lv.setSelection(0);
		}
	}
	
	private void openPopComment(String hint) {
		pop_comment.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Resize mode lets the window shrink for the keyboard, keeping the bottom-anchored bar
		// above it.
		pop_comment.showAtLocation(lv, Gravity.BOTTOM, 0, 0);
		et.setText("");
		if (!TextUtils.isEmpty(hint)) {
			et.setHint(hint);
		}
		// Posting with zero delay runs the keyboard call after the current message, once the popup
		// has been shown.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Util.getInstance().openKeyboard(getActivity(), et);
			}
		}, 0);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only when scrolling stops at the last loaded row with no load running: 10 of 25 posts
		// loaded asks for currPage + 1, while 25 of 25 shows a toast instead.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == jsonArray.length() && totalPage > 1 && !loading) {
			if (lastVisibleIndex < totalSize) {
				getData(currPage + 1);
			} else {
				Prompt.showToast(getActivity(), "数据已经加载完毕");
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the send action submits; returning false leaves the editor's default handling in
		// place.
		if (actionId == EditorInfo.IME_ACTION_SEND) {
			pop_comment.dismiss();
			sendComment();
		}
		return false;
	}

	private void sendComment() {
		String content = et.getText().toString();
		// Text must be 4 to 199 characters long; anything else shows an error toast and sends
		// nothing.
		if (!TextUtils.isEmpty(content) && content.length() > 3
				&& content.length() < 200) {
			Prompt.showLoading(getActivity(), "正在提交评论");
			Map<String, String> map = new HashMap<String, String>();
			map.put("blogId", blogId);
			if (referId != null) {
				map.put("referId", referId);
			}
			map.put("content", et.getText().toString());
			final BaseBLL bll = new BaseBLL(getActivity(), queue);
			bll.request(new CallBack<JSONObject>() {

				@Override
				public void run(boolean isError, JSONObject t) {
					if (!isError) {
						Prompt.showToast(getActivity(), "评论提交成功");
						// The same bll object is reused to refresh the commented post.
						updateAd(bll);
					}
					Prompt.hideLoading();
				}
			}, map, Constants.URL_ADDBLOGCOMMENT);
		} else {
			Prompt.showToast(getActivity(), "评论格式错误");
		}

	}
	
	/**
	 * Refetches the post by blogId and swaps its comments array into the matching entry of
	 * jsonArray, then redraws the list.
	 */
	private void updateAd(BaseBLL bll) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("blogId", blogId);
		bll.request(new CallBack<JSONObject>() {

			@Override
			public void run(boolean isError, JSONObject t) {
				if (!isError) {
					JSONArray list = t.optJSONArray("list");
					// Only a reply with exactly one post is applied; the entry is matched by id
					// because positions may have shifted.
					if (list != null && list.length() == 1) {
						JSONObject obj = list.optJSONObject(0);
						for (int i = 0; i < jsonArray.length(); i++) {
							String oldId = jsonArray.optJSONObject(i).optString("id");
							if (oldId.equals(obj.optString("id"))) {
								jsonArray.optJSONObject(i).remove("comments");
								try {
									jsonArray.optJSONObject(i).putOpt("comments", obj.getJSONArray("comments"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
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
	 * Grid adapter for one post's image URLs; each cell gets the URL with the shop suffix.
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
			ViewHold viewHold = null;
			if (convertView == null) {
				viewHold = new ViewHold();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.circle_image, null);
				viewHold.img = (NetworkImageView) convertView
						.findViewById(R.id.circle_content_image);
				viewHold.img.setDefaultImageResId(R.drawable.gelogo);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}
			viewHold.img.setImageUrl(imageJson.optString(position) + "!shop",
					new ImageLoader(queue, LruImageCache.instance()));
			return convertView;
		}
	}

	/**
	 * Colors a name in the link color without underline; a tap only prints a line to standard
	 * output.
	 */
	private class MyClickableSpan extends ClickableSpan {

		@Override
		public void onClick(View widget) {
			System.out.println("点击了用户");
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
		}

	}
}
