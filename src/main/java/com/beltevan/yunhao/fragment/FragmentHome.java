/*
 * Runs a shop owner's home screen. It picks one of two layouts by how many shops the logged-in
 * user has, wires the tiles to other screens, and starts two background jobs at once. A server
 * query for the open shop fills in the title, the phone number and an auto-advancing image gallery
 * with page dots. A contacts query followed by an IM login builds the chat contact list. Each job
 * calls finished() when it completes; the loading prompt closes, and any pending push notification
 * opens, on the second of these calls. The main-thread handler runs the gallery timer and carries
 * IM callbacks back to the main thread.
 */
package com.beltevan.yunhao.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.ImageLoader;
import com.android.volley.NetworkImageView;
import com.android.volley.RequestQueue;
import com.android.volley.Volley;
import com.zalmevik.activity.LoginActivity2;
import com.zalmevik.db.UserDao;
import com.zalmevik.domain.User;
import com.beltevan.CallBack;
import com.beltevan.DemoApplication;
import com.beltevan.LruImageCache;
import com.beltevan.Prompt;
import com.beltevan.bll.Constants;
import com.beltevan.bll.ContactsBLL;
import com.beltevan.bll.DBHelper;
import com.beltevan.yunhao.activity.Activity_showImages_;
import com.beltevan.yunhao.activity.GetGiftActivity_;
import com.beltevan.yunhao.activity.SelectShopActivity;
import com.beltevan.yunhao.activity.ShopActivity;
import com.beltevan.yunhao.activity.ShopDetail;
import com.beltevan.yunhao.activity.ShopEmployeeActivity_;
import com.beltevan.yunhao.activity.ShopServiceActivity_;
import com.beltevan.yunhao.social.FragmentContacts;
import com.beltevan.yunhao.social.JPushOpenNotification;
import com.beltevan.yunhao.social.ResponseHandler;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.util.EMLog;
import com.easemob.util.HanziToPinyin;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.galtedex.HttpclientUtil;
import com.galtedex.R;
import com.galtedex.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own page-change listener for the gallery and its own click listener for the tiles;
 * the dots use the separate onClick field instead.
 */
public class FragmentHome extends BaseFragment implements ViewPager.OnPageChangeListener,
        View.OnClickListener {
    DBHelper dbHelper;
    ViewPager viewpager;
    List<View> items;
    View view;
    private TextView title;
    private ImageView cargo;
    private ImageView activity;
    private ImageView employee;
    private ImageView near;
    private ImageView home_about;
    private ImageView galtedex;
    private ImageView callPhone;
    private ImageView iv_shopDetail;
    private ImageView iv_updateShop;
    private TextView tv_ware_badge;
    private TextView tv_activity_badge;
    private TextView tv_employee_badge;
    private Bundle bundle;
    /**
     * True when the user has no shops; the badge counters are then never looked up and stay null.
     */
    private boolean isNewMember;

    // viewpager循环定时出发主线程
    private final Handler viewHandler = new Handler();
    /**
     * Set from the shop query's phone field; optString makes it an empty string when the field is
     * absent.
     */
    private String phoneNumber = null;
    /**
     * Both lists are refilled together by initViewPager and stay index-aligned with the gallery
     * pages, so element i of each describes page i.
     */
    private List<String> imagePaths = new ArrayList<String>();
    private List<String> descriptions = new ArrayList<String>();

    /**
     * Latch for finished(): false until the first of the two jobs reports, so the prompt closes on
     * the second report.
     */
    private boolean isFinished = false;
    /**
     * Set only after a successful IM login; the chat tile checks it before opening.
     */
    private boolean imComplete = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        dbHelper = new DBHelper(getActivity());
        // One Volley queue serves ContactsBLL and every gallery image loader, and onDestroyView
        // stops it.
        queue = Volley.newRequestQueue(getActivity());
        // The host activity's extras may hold a "push" JSON string that finished() reads;
        // updateShop also forwards them.
        bundle = getActivity().getIntent().getExtras();
        // An empty shops array selects the new-member layout, which has no badge counters. Badge
        // views are looked up only for the full layout, so findShopInfo later skips the badge
        // request when they are null.
        if (DemoApplication.loginUser.getShops().length() == 0) {
            view = inflater.inflate(R.layout.fragment_home_newmember, null);
            isNewMember = true;
        } else {
            view = inflater.inflate(R.layout.fragment_home, null);
            tv_ware_badge = (TextView) view.findViewById(R.id.tv_ware_badge);
            tv_activity_badge = (TextView) view
                    .findViewById(R.id.tv_activity_badge);
            tv_employee_badge = (TextView) view
                    .findViewById(R.id.tv_employee_badge);
            isNewMember = false;
        }
        init();
        return view;
    }

    @Override
    public void onDestroyView() {
        // The gallery loop and the queue belong to this view.
        viewHandler.removeCallbacks(runnable);
        queue.stop();
        super.onDestroyView();
    }

    private void init() {
        // This prompt stays up until finished() has been reached by both the shop query and the IM
        // path.
        Prompt.showLoading(getActivity(), "正在加载数据...");
        // Shop switching is offered only when the user has two or more shops.
        if (DemoApplication.loginUser.getShops().length() > 1) {
            iv_updateShop = (ImageView) view.findViewById(R.id.iv_updateShop);
            iv_updateShop.setVisibility(View.VISIBLE);
            iv_updateShop.setOnClickListener(this);
        }
        // The two layouts carry different tiles, and only the ids bound in the matching branch
        // exist; the tiles below are bound in both.
        if (!isNewMember) {
            cargo = (ImageView) view.findViewById(R.id.home_cargo);
            cargo.setOnClickListener(this);
            activity = (ImageView) view.findViewById(R.id.home_activity);
            activity.setOnClickListener(this);
            employee = (ImageView) view.findViewById(R.id.home_employee);
            employee.setOnClickListener(this);
        } else {
            near = (ImageView) view.findViewById(R.id.home_near);
            near.setOnClickListener(this);
            home_about = (ImageView) view.findViewById(R.id.home_about);
            home_about.setOnClickListener(this);
        }
        galtedex = (ImageView) view.findViewById(R.id.home_galtedex);
        galtedex.setOnClickListener(this);

        callPhone = (ImageView) view.findViewById(R.id.home_call);
        callPhone.setOnClickListener(this);

        iv_shopDetail = (ImageView) view.findViewById(R.id.iv_shopDetail);
        iv_shopDetail.setOnClickListener(this);

        title = (TextView) view.findViewById(R.id.tv_title);

        // Passing false makes the shop response report to finished() instead of closing the prompt
        // itself.
        findShopInfo(false);
        loginIM();
    }

    /**
     * Called once by the shop query and once by the IM path, in either order, on the main thread.
     * The first call finds isFinished false and only sets it. The second finds it true, hides the
     * prompt, and opens the screen that JPushOpenNotification builds from the "push" extra, if the
     * activity was started with one.
     */
    private void finished() {
        if (isFinished) {
            Prompt.hideLoading();
            isFinished = false;
            String push;
            if(bundle != null) {
                push = bundle.getString("push");
            }else{
                push = null;
            }
            if(!TextUtils.isEmpty(push)) {
                JSONObject obj = null;
                // If the extra is not valid JSON, the exception is printed and obj is passed on as
                // null.
                try {
                    obj = new JSONObject(push);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent i = JPushOpenNotification.getIntent(getActivity(), obj);
                startActivity(i);
            }
        }
        isFinished = true;
    }

    private void loginIM(){
        final ContactsBLL bll = new ContactsBLL(getActivity(), queue);
        // Login is attempted only when the contacts query succeeds. On an error, or with no
        // username, imComplete stays false and finished() is called at once from this side.
        bll.findContacts(new CallBack<JSONObject>() {
            @Override
            public void run(boolean isError, JSONObject t) {
                if (!isError) {
                    // The server list is captured here so the IM callback can match it against the
                    // IM contacts.
                    final JSONArray jsonArray = t.optJSONArray("list");
                    final String username = DemoApplication.loginUser.getUsername();
                    final String pwd = "<IM_PASSWORD>";
                    if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(pwd)) {
                        EMChatManager.getInstance().login(username, pwd, new EMCallBack() {

                            @Override
                            public void onSuccess() {
                                // demo ui使用username && password存储登录用户的用户名和密码
                                DemoApplication.getInstance().setUserName(username);
                                DemoApplication.getInstance().setPassword(pwd);

                                try {

                                    // userlist ends up holding every IM contact, keyed by
                                    // username, with only the username set.
                                    List<String> usernames = EMChatManager.getInstance()
                                            .getContactUserNames();
                                    Map<String, User> userlist = new HashMap<String, User>();
                                    for (String username : usernames) {
                                        User user = new User();
                                        user.setUsername(username);
                                        userlist.put(username, user);
                                    }

                                    // Only contacts whose imUsername appears in the server list
                                    // reach userMap, with nick, phone, avatar and header filled
                                    // in. For example, IM contacts a and b with a server list
                                    // holding only a give userMap {a} and blackMap {a, b}.
                                    Map<String, User> userMap = new HashMap<String, User>();

                                    if (userlist.keySet().size() > 0) {
                                        if (jsonArray != null && jsonArray.length() > 0) {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject obj = jsonArray.optJSONObject(i);
                                                User user = userlist.get(obj.optString("imUsername"));
                                                if (user != null) {
                                                    user.setNick(obj.optString("ownerName"));
                                                    user.setUsername(obj.optString("imUsername"));
                                                    user.setPhoneNo(obj.optString("phoneNumber"));
                                                    user.setAvatar(obj.optString("avatar"));
                                                    // The nick is passed as the first argument, so
                                                    // setUserHearder's "item_new_friends" test compares
                                                    // the nick here.
                                                    setUserHearder(user.getNick(), user);
                                                    userMap.put(user.getUsername(), user);
                                                }
                                            }
                                        }
                                    }
                                    // 添加user"申请与通知"
                                    DemoApplication.blackMap = userlist;
                                    // userList refers to the same map object as userMap, so the
                                    // "item_new_friends" entry put below also appears in
                                    // DemoApplication.userList.
                                    DemoApplication.userList = userMap;
                                    User newFriends = new User();
                                    newFriends.setUsername("item_new_friends");
                                    newFriends.setNick("申请与通知");
                                    newFriends.setHeader("");
                                    userMap.put("item_new_friends", newFriends);
                                    // 设置保存contactlist
                                    DemoApplication.getInstance().setContactList(userMap);
                                    // 存入db
                                    UserDao dao = new UserDao(getActivity());
                                    // The saved list includes the "item_new_friends" entry along
                                    // with the matched contacts.
                                    List<User> users = new ArrayList<User>(userMap.values());
                                    dao.saveContactList(users);
                                    EMGroupManager.getInstance().getGroupsFromServer();

                                } catch (Exception e) {
                                    // Any failure while building or saving contacts is only
                                    // printed; the nick update and the completion step below still
                                    // run.
                                    e.printStackTrace();
                                }

                                // 更新当前用户的nickname
                                boolean updatenick = EMChatManager.getInstance()
                                        .updateCurrentUserNick(
                                                DemoApplication.currentUserNick);
                                if (!updatenick) {
                                    EMLog.e("LoginActivity", "update current user nick fail");
                                }
                                // The IM callback thread is not the main thread, where the
                                // shop query also calls finished().
                                viewHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // imComplete is set before finished() so the chat tile
                                        // works as soon as the IM side has reported.
                                        imComplete = true;
                                        finished();
                                    }
                                });
                            }

                            @Override
                            public void onProgress(int progress, String status) {

                            }

                            @Override
                            public void onError(int code, final String message) {
                                // A zero delay still moves the work onto the main thread through
                                // the handler. A failed login leaves imComplete false, so the chat
                                // tile keeps showing its initializing toast, and the stored IM
                                // credentials are cleared.
                                viewHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finished();
                                        Prompt.showToast(getActivity(),
                                                "登录失败: " + message);
                                        DemoApplication.getInstance().setUserName(null);
                                        DemoApplication.getInstance().setPassword(null);
                                    }
                                }, 0);
                            }
                        });
                    } else {
                        finished();
                    }
                } else {
                    finished();
                }
            }
        });
    }
    /**
     * 设置hearder属性
     */
    public static void setUserHearder(String username, User user) {
        // Sets the one-character index header used to group contacts. The source text is the nick
        // if it is non-empty, otherwise the username, and it must have at least one character. A
        // leading digit gives "#", as in "9lives". Otherwise the first character goes through
        // HanziToPinyin and the first letter of its target is uppercased.
        String headerName = null;
        if (!TextUtils.isEmpty(user.getNick())) {
            headerName = user.getNick();
        } else {
            headerName = user.getUsername();
        }
        // The "item_new_friends" sentinel keeps an empty header.
        if (username.equals("item_new_friends")) {
            user.setHeader("");
        } else if (Character.isDigit(headerName.charAt(0))) {
            user.setHeader("#");

        } else {
            user.setHeader(HanziToPinyin.getInstance()
                    .get(headerName.substring(0, 1)).get(0).target.substring(0, 1)
                    .toUpperCase());
            // The header is lowercased only for this range test and stays uppercase. Anything
            // outside a to z falls back to "#".
            char header = user.getHeader().toLowerCase().charAt(0);
            if (header < 'a' || header > 'z') {
                user.setHeader("#");
            }
        }
    }
    /**
     * currentIndex mirrors the last position set through a dot; index is the page the timer shows
     * next.
     */
    int currentIndex = 0;
    int index = 0;
    /**
     * Advances the gallery one page and reposts itself every 3000 ms, so it runs until
     * removeCallbacks. onPageSelected and the dot click restart the delay, and onDestroyView ends
     * the loop.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            atomicOption();
            viewpager.setCurrentItem(index);
            viewHandler.postDelayed(runnable, 3000);
        }
    };

    /**
     * Wraps from the last page back to the first. With 3 pages, current page 2 gives 3, which
     * exceeds 2, so index becomes 0; with no pages the check also yields 0.
     */
    private void atomicOption() {
        index = viewpager.getCurrentItem();
        index++;
        if (index > items.size() - 1) {
            index = 0;
        }
    }

    ImageView dots[];
    LinearLayout viewGroup;
    ImageView dot;

    /**
     * Builds one 8 dp dot per gallery page, with the first one marked selected. Each dot's tag is
     * its page index, which onClick reads back. Reads items, so it must run after initViewPager.
     */
    private void initDot() {
        viewGroup = (LinearLayout) view.findViewById(R.id.viewGroup);
        // The container is emptied first, so calling this again after another shop load does not
        // add duplicate dots.
        viewGroup.removeAllViews();
        dots = new ImageView[items.size()];
        // The 8 dp size is converted to pixels, but the margins below are raw pixel values.
        int dp = Util.getInstance().dip2px(getActivity(), 8);

        // One LayoutParams object is shared by all dots.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp, dp);
        layoutParams.setMargins(4,3,4,3);

        for (int i = 0; i < items.size(); i++) {
            dot = new ImageView(getActivity());
            dot.setLayoutParams(layoutParams);
            dots[i] = dot;
            dots[i].setTag(i);
            dots[i].setOnClickListener(onClick);

            if (i == 0) {
                dots[i].setBackgroundResource(R.drawable.dotc);
            } else {
                dots[i].setBackgroundResource(R.drawable.dotn);
            }
            viewGroup.addView(dots[i]);
        }
    }

    NetworkImageView image;
    RequestQueue queue;

    /**
     * Rebuilds the gallery from the shop's "galleries" array, one stretched network image per
     * entry. It must run before initDot and before the timer starts, since both read items. The
     * two lists are cleared so a reload does not append to them.
     */
    private void initViewPager(JSONArray data) {
        items = new ArrayList<View>();
        imagePaths.clear();
        descriptions.clear();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            image = new NetworkImageView(getActivity());
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            String description = item.optString("description");
            // optString returns an empty string for a missing key, so one description is added per
            // page and the lists stay aligned.
            descriptions.add(description==null?"":description);
            // The "!shop" substring is removed from each path before the path is both loaded and
            // stored for the full-screen viewer.
            final String path = item.optString("imgPath").replace("!shop", "");
            imagePaths.add(path);
            // Each view gets its own ImageLoader, and all of them are backed by the shared
            // LruImageCache instance.
            image.setImageUrl(path, new ImageLoader(queue,
                    LruImageCache.instance()));
            items.add(image);
        }
        viewpager = (ViewPager) view.findViewById(R.id.viewpager);
        // The adapter reads items when asked, so items must be assigned before this.
        viewpager.setAdapter(adapter);
        viewpager.setOnPageChangeListener(this);
    }

    /**
     * 设置当前的引导页
     */
    private void setCurView(int position) {
        // Out-of-range positions are ignored. Setting the pager item fires onPageSelected when the
        // page actually changes, and that repaints the dots.
        if (position < 0 || position >= items.size()) {
            return;
        }
        viewpager.setCurrentItem(position);
        currentIndex = position;
    }

    /**
     * 这只当前引导小点的选中
     */
    private void setCurDot(int positon) {
        // Only marks the given dot as selected; onPageSelected resets the other dots.
        if (positon < 0 || positon > items.size() - 1) {
            return;
        }
        dots[positon].setBackgroundResource(R.drawable.dotc);
        currentIndex = positon;
    }

    /**
     * 当滑动状态改变时调用
     */

    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 当当前页面被滑动时调用
     */

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    int pagerIndex = 0;

    /**
     * 当新的页面被选中时调用
     */

    public void onPageSelected(int position) {

        // Any page change, whether by swipe, dot or timer, restarts the 3000 ms delay, so the next
        // auto-advance comes a full period after the last change.
        viewHandler.removeCallbacks(runnable);
        viewHandler.postDelayed(runnable, 3000);

        pagerIndex = position;
        // After the loop, the dot at position is selected and every other dot is unselected.
        for (int i = 0; i < dots.length; i++) {
            dots[position].setBackgroundResource(R.drawable.dotc);

            if (position != i) {
                dots[i].setBackgroundResource(R.drawable.dotn);
            }
        }
    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag set in initDot is the page index.
            int position = (Integer) v.getTag();
            setCurView(position);
            setCurDot(position);
            // Removing before posting keeps one pending timer instead of two.
            viewHandler.removeCallbacks(runnable);
            viewHandler.postDelayed(runnable, 3000);
        }
    };
    PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            // Reads items at call time, so the count follows the latest initViewPager.
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Skips positions beyond the current list, which can shrink when initViewPager
            // replaces it.
            if (items != null && items.size() > 0
                    && position < items.size()) {
                ((ViewPager) container).removeView((items.get(position)));
            }
        }

        // Adds the prebuilt page view and returns that view as the key, matching the identity test
        // in isViewFromObject. Tapping any page opens the full-screen viewer with all image paths
        // and descriptions; with no paths, the viewer starts without those extras.
        @Override
        public Object instantiateItem(View container, final int position) {
            ((ViewPager) container).addView(items.get(position), 0);
            View v = items.get(position);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),
                            Activity_showImages_.class);
                    if (imagePaths.size() > 0) {
                        intent.putExtra(
                                "imgs",
                                imagePaths.toArray(new String[imagePaths.size()]));
                        intent.putExtra(
                                "descriptions",
                                descriptions.toArray(new String[descriptions.size()]));
                    }
                    startActivity(intent);
                }
            });
            return v;
        }
    };

    @Override
    public void onClick(View v) {
        // Tiles from both layouts share this switch; ids missing from the inflated layout never
        // reach it.
        switch (v.getId()) {
            case R.id.iv_shopDetail:
                startActivity(new Intent(getActivity(), ShopDetail.class).putExtra("id", DemoApplication.loginUser.getShopId()));
                break;
            case R.id.iv_updateShop:
                updateShop();
                break;
            case R.id.home_call:
                startActivity(new Intent(getActivity(), GetGiftActivity_.class));
                break;
            case R.id.home_cargo:
                Intent intent = new Intent(getActivity(), ShopServiceActivity_.class);
                startActivity(intent);
                // Opening a tile hides its counter locally until a later badge response shows it
                // again.
                hideBadge("ware");
                break;
            case R.id.home_employee:
                startActivity(new Intent(getActivity(), ShopEmployeeActivity_.class));
                hideBadge("emp");
                break;
            case R.id.home_activity:
            // The new-member "about" tile opens the same screen as the activity tile; hideBadge
            // does nothing there because the badge views are null.
            case R.id.home_about:
                Intent i = new Intent(getActivity(), ShopActivity.class);
                startActivity(i);
                hideBadge("act");
                break;
            case R.id.home_galtedex:
                // Chat opens only after the IM login has succeeded.
                if(imComplete) {
                    FragmentContacts.refresh = true;
                    Intent galtedex = new Intent(getActivity(), LoginActivity2.class);
                    startActivity(galtedex);
                }else{
                    Prompt.showToast(getActivity(), "云联畅想正在初始化。。。");
                }
                break;
            case R.id.home_near:
                // Switches the host activity's tab by checking its radio button, so the host
                // layout must contain that id.
                RadioButton radio = (RadioButton) getActivity().findViewById(R.id.merchane);
                radio.setChecked(true);
                break;
            default:
                break;
        }
    }

    private void updateShop(){
        Intent intent = new Intent(getActivity(), SelectShopActivity.class);
        // Forwards the activity's original extras, or an empty bundle when there were none.
        intent.putExtras(bundle == null ? new Bundle() : bundle);
        startActivity(intent);
    }

    /***
     * 从服务器查询店铺数据
     */
    public void findShopInfo(boolean isClose) {
        // Badge counts are requested only for the full layout, the only one where the badge views
        // were found.
        if(tv_ware_badge != null) {
            HttpclientUtil.postByTokenAndShopId(Constants.URL_FINDBADGE, new BadgeResponse(getActivity()));
        }
        // With isClose true the call is a separate refresh: it shows its own prompt and the
        // response hides it, without touching finished().
        if(isClose) {
            Prompt.showLoading(getActivity(), "正在加载数据...");
        }
        HttpclientUtil.postByTokenAndShopId(Constants.URL_FINDOPENSHOP, new Response(isClose));
    }
    /**
     * The type strings "ware", "emp" and "act" pick the counter; a null view or any other string
     * does nothing.
     */
    private void hideBadge(String type){
        if(type.equals("ware") && tv_ware_badge != null){
            tv_ware_badge.setVisibility(View.INVISIBLE);
        }else if(type.equals("emp") && tv_employee_badge != null){
            tv_employee_badge.setVisibility(View.INVISIBLE);
        }else if (type.equals("act") && tv_activity_badge != null){
            tv_activity_badge.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Handles the open-shop query. isClose decides whether a success closes the prompt directly or
     * reports to finished().
     */
    private class Response extends AsyncHttpResponseHandler {
        private boolean isClose;
        public Response(boolean isClose){
            this.isClose = isClose;
        }
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                JSONObject jsonObject = new JSONObject(new String(responseBody));
                if (jsonObject.optBoolean("success")) {
                    JSONArray array = jsonObject.optJSONArray("list");
                    // The gallery, dots, timer, title and phone are set only when the list holds
                    // exactly one shop; a success with any other count still reports completion.
                    if (array != null && array.length() == 1) {
                        initViewPager(array.optJSONObject(0).optJSONArray("galleries"));
                        initDot();
                        viewHandler.postDelayed(runnable, 3000);
                        Util.getInstance().setTitle(array.optJSONObject(0).optString("name"),  title);
                        phoneNumber = array.optJSONObject(0).optString("phone");
                    }
                    if(isClose) {
                        Prompt.hideLoading();
                    }else{
                        finished();
                    }
                } else if (jsonObject.optString("msg").equals(
                        "不识别token或token已过期，找不到token对应的用户")
                        || jsonObject.optString("msg").equals("缺少token参数")) {
                    resetLogin();
                } else {
                    resetLogin();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // An unparseable body is treated like a failed query.
                resetLogin();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
            Prompt.hideLoading();
            resetLogin();
        }

        private void resetLogin() {
            // Every failed query ends here, so its loading prompt is closed here too.
            Prompt.hideLoading();
            Prompt.showToast(getActivity(),
                    "获取店铺信息失败，请重新登陆");
        }
    }

    /**
     * Fills the three counters from the badge response. Each is shown with its number when
     * non-zero and hidden when zero or missing, since optInt gives 0 for a missing key. It is
     * created only when tv_ware_badge exists, and all three counters are found together in
     * onCreateView.
     */
    private class BadgeResponse extends ResponseHandler{

        public BadgeResponse(Context context) {
            super(context);
        }

        @Override
        public void successMethod(JSONObject jsonObject) {
            int emp = jsonObject.optInt("employeeBadge");
            int act = jsonObject.optInt("promotionBadge");
            int ware = jsonObject.optInt("wareBadge");

            if (emp != 0) {
                tv_employee_badge.setVisibility(View.VISIBLE);
                tv_employee_badge.setText(emp + "");
            }else{
                tv_employee_badge.setVisibility(View.INVISIBLE);
            }

            if(act != 0) {
                tv_activity_badge.setVisibility(View.VISIBLE);
                tv_activity_badge.setText(act + "");
            }else{
                tv_activity_badge.setVisibility(View.INVISIBLE);
            }

            if(ware != 0) {
                tv_ware_badge.setVisibility(View.VISIBLE);
                tv_ware_badge.setText(ware + "");
            }else{
                tv_ware_badge.setVisibility(View.INVISIBLE);
            }
        }
    }
}
