/*
 * Shows one member's profile as a header view above a list of that member's blog posts, rendered
 * by the inherited adapter from jsonArray. init registers this activity with MemberInfoService as
 * its view, then asks for the first blog page and the profile by phone. The service answers
 * through setData and appendBlog, and scroll events are forwarded to it together with the
 * adapter's item count. The type extra decides whether the header button adds a friend or opens a
 * chat.
 */
package com.beltevan.yunhao.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ImageLoader;
import com.android.volley.NetworkImageView;
import com.zalmevik.activity.ChatActivity;
import com.beltevan.LruImageCache;
import com.galtedex.R;
import com.galtedex.Util;
import com.galtedex.service.CircleBaseActivity;
import com.galtedex.service.MemberInfoService;
import com.galtedex.service.MemberInfoView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.activity_memberinfo)
public class MemberInfoActivity extends CircleBaseActivity implements
		MemberInfoView, AbsListView.OnScrollListener {
	@ViewById
	ListView lv_list;
	@Bean
	MemberInfoService service;
	/**
	 * Injected from the launching intent; type is compared with "add" both here and on click, so
	 * it must be non-null.
	 */
	@Extra
	String userId, nickname, avatar, type, phone;
	private View headView;
	private NetworkImageView ni_avatar;
	private TextView tv_nickName, tv_info, tv_sign, tv_addFriend;
	private ImageView iv_img, iv_addFriend;
	private LinearLayout ll_addFriend;
	private int imgHeight;

	@AfterViews
	public void init() {
		Util.getInstance().setHeadView(this, "个人资料");
		// Must happen before the service requests below so that their callbacks reach this
		// activity.
		service.setIfe(this);

		headView = getLayoutInflater().inflate(R.layout.activity_memberinfo_head,
				null);
		tv_nickName = (TextView) headView.findViewById(R.id.tv_nickName);
		tv_info = (TextView) headView.findViewById(R.id.tv_info);
		tv_sign = (TextView) headView.findViewById(R.id.tv_sign);

		tv_addFriend = (TextView) headView.findViewById(R.id.tv_addFriend);
		iv_addFriend = (ImageView) headView.findViewById(R.id.iv_addFriend);
		if (type.equals("add")) {
			iv_addFriend.setImageResource(R.drawable.addfriends);
			tv_addFriend.setText("添加好友");
		} else {
			iv_addFriend.setImageResource(R.drawable.memberinfo_sendmsg);
			tv_addFriend.setText("发送信息");
		}

		ni_avatar = (NetworkImageView) headView.findViewById(R.id.ni_avatar);
		ni_avatar.setCircle(true);
		ni_avatar.setDefaultImageResId(R.drawable.gelogo);
		iv_img = (ImageView) headView.findViewById(R.id.iv_img);
		// getGalleryLayout also sets imgHeight, which the margin calculation below depends on.
		RelativeLayout.LayoutParams layoutParams = getGalleryLayout();
		iv_img.setLayoutParams(layoutParams);

		ll_addFriend = (LinearLayout) headView.findViewById(R.id.ll_addFriend);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll_addFriend.getLayoutParams();
		// Places the 50dp button so it straddles the bottom edge of the image: marginTop =
		// imgHeight − 25dp in px. For example, imgHeight 600 at density 2 gives 600 − 100/2 = 550.
		int marginTop = this.imgHeight
				- Util.getInstance().dip2px(this, 50) / 2;
		lp.setMargins(0, marginTop, Util.getInstance().dip2px(this, 20), 0);
		ll_addFriend.setLayoutParams(lp);
		ll_addFriend.setOnClickListener(new Click());

		baseInit(lv_list);
		// The header is added before setAdapter, which older ListView versions require.
		lv.addHeaderView(headView);
		baseAd = new BaseAd();
		lv.setOnScrollListener(this);
		lv.setAdapter(baseAd);
		service.findBlogByPhone(phone, 1, false);
		service.findProfile(phone);
	}

	private RelativeLayout.LayoutParams getGalleryLayout() {
		int  h= Util.getInstance().getWindowHeight(this);
		// The image takes two fifths of the window height minus the navigation bar, with integer
		// division. For example, h=1920 and nav 96 give 1824/5=364, then ×2=728.
		imgHeight = (int) (h - getResources().getDimension(R.dimen.navgation_height)) / 5 * 2;
		return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imgHeight);
	}

	private class Click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (type.equals("add")) {
				// A friend request sends md5Raw of the phone with hyphens stripped; the other path
				// opens a chat and closes this screen.
				service.addFriends(Util.getInstance().md5Raw(phone).replaceAll("-", ""));
			} else {
				startActivity(new Intent(MemberInfoActivity.this,
						ChatActivity.class).putExtra("userId", userId)
						.putExtra("nickname", nickname)
						.putExtra("avatar", avatar));
				finish();
			}
		}
	}

	@Override
	public void setData(JSONObject obj) {
		ni_avatar.setImageUrl(obj.optString("avatar"), new ImageLoader(queue,
				LruImageCache.instance()));
		tv_nickName.setText(obj.optString("nickname"));
		// Any gender value other than "MALE", including a missing one, shows 女.
		tv_info.setText(obj.optString("gender").equals("MALE") ? "男" : "女");
		String sign = obj.optString("signature");
		tv_sign.setText(TextUtils.isEmpty(sign) ? "" : sign);
	}

	@Override
	public void appendBlog(JSONArray array) {
		// Replaces the adapter's backing array with the one given instead of adding to it, then
		// redraws the list.
		this.jsonArray = array;
		baseAd.notifyDataSetChanged();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The service receives the current item count, which excludes the header view, to decide
		// whether to request more posts for this phone.
		service.scrollStateChanged(scrollState, phone, baseAd.getCount());
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		service.scroll(firstVisibleItem, visibleItemCount);
	}

}
