/*
 * Builds the profile screen: buttons that open other activities, an avatar and nickname loaded
 * through InfoBLL, the saved home location, and a bottom popup for sharing a web link to WeChat
 * friends or Moments. onCreateView wires every button and both popup items to one click listener,
 * builds the popup, starts the profile request and registers the WeChat API in the static api
 * field that share later uses. Other screens can set the static newAvatarPaht and newNickName;
 * onResume applies each non-null one and clears it, so a change made elsewhere is shown once on
 * return. Page start and end events go to MobclickAgent in onResume and onPause.
 */
package com.beltevan.yunhao.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.ImageLoader;
import com.android.volley.NetworkImageView;
import com.android.volley.RequestQueue;
import com.android.volley.Volley;
import com.beltevan.CallBack;
import com.beltevan.DemoApplication;
import com.beltevan.LruImageCache;
import com.beltevan.bll.InfoBLL;
import com.beltevan.yunhao.activity.AppointmentActivity_;
import com.beltevan.yunhao.activity.CZJLActivity;
import com.beltevan.yunhao.activity.CollectActivity;
import com.beltevan.yunhao.activity.GiftRecordActivity_;
import com.beltevan.yunhao.activity.HYZHActivity;
import com.beltevan.yunhao.activity.LineConsumeActivity_;
import com.beltevan.yunhao.activity.MyExpenseActivity;
import com.beltevan.yunhao.activity.PersonInfoActivity_;
import com.beltevan.yunhao.activity.SettingActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.galtedex.R;
import com.galtedex.Util;
import com.galtedex.wxapi.WXEntryActivity;

import org.json.JSONObject;

public class FragmentMine extends BaseFragment {
    View view;
    /**
     * Set from outside to a new avatar URL; onResume uses it once and sets it back to null.
     */
    public static String newAvatarPaht = null;
    TextView nick;
    NetworkImageView imageView;
    RequestQueue queue;
    /**
     * Set from outside to a new nickname; onResume uses it once and sets it back to null.
     */
    public static String newNickName = null;

    @Override
    public void onResume() {
        super.onResume();
        // imageView and nick are assigned in onCreateView, which the fragment lifecycle runs
        // before onResume.
        if (newAvatarPaht != null) {
            imageView.setImageUrl(newAvatarPaht, new ImageLoader(queue,
                    LruImageCache.instance()));
            newAvatarPaht = null;
        }

        if (newNickName != null) {
            nick.setText(newNickName);
            newNickName = null;
        }

        // Paired with onPageEnd in onPause under the same simple class name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        super.onPause();
    }

    private LinearLayout ll_firends, ll_circle;
    private PopupWindow popupWindow;
    private View popView;
    private TextView tv_title;

    /**
     * One listener serves every page button and both popup items; any other id falls to default
     * and does nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_setting:
                    getActivity().startActivity(new Intent(getActivity(), SettingActivity.class));
                    break;
                case R.id.iv_share:
                    shareWX();
                    break;
                case R.id.btn_userinfo:
                    getActivity().startActivity(new Intent(getActivity(), PersonInfoActivity_.class));
                    break;
                case R.id.btn_myexpense:
                    getActivity().startActivity(new Intent(getActivity(), MyExpenseActivity.class));
                    break;
                case R.id.btn_appointment:
                    startActivity(new Intent(getActivity(), AppointmentActivity_.class));
                    break;
                case R.id.btn_lineConsume:
                    startActivity(new Intent(getActivity(), LineConsumeActivity_.class));
                    break;
                case R.id.btn_czjl:
                    getActivity().startActivity(new Intent(getActivity(), CZJLActivity.class));
                    break;
                case R.id.btn_hyzh:
                    getActivity().startActivity(new Intent(getActivity(), HYZHActivity.class));
                    break;
                case R.id.btn_collect:
                    startActivity(new Intent(getActivity(), CollectActivity.class));
                    break;
                case R.id.rl_gift:
                    startActivity(new Intent(getActivity(), GiftRecordActivity_.class));
                    break;
                // The popup is dismissed before sending; share(false) targets a chat and
                // share(true) targets the timeline.
                case R.id.ll_friends:
                    closePopWindow();
                    share(false);
                    break;
                case R.id.ll_circle:
                    closePopWindow();
                    share(true);
                    break;
                default:
                    break;
            }
        }
    };

    private void closePopWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void shareWX() {
        // Needs popupWindow from onCreateView; it is shown across the bottom of this fragment's
        // view.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    private void share(boolean isCircle) {
        WXWebpageObject webpage = new WXWebpageObject();
        TelephonyManager TelephonyMgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // The link is the share_url resource plus query parameters phone, type and deveiceId,
        // taken from the logged-in user and the telephony device id.
        webpage.webpageUrl = getActivity().getResources().getString(R.string.share_url) +
                "?phone=" + DemoApplication.loginUser.getPhoneNo() +
                "&type=android&deveiceId=" + TelephonyMgr.getDeviceId();

        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.description = getActivity().getResources().getString(R.string.share_description);
        msg.title = getActivity().getResources().getString(R.string.share_title);
        // The app logo, converted to bytes by bitMap2Bytes, is used as the share thumbnail.
        Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo);
        msg.thumbData = Util.getInstance().bitMap2Bytes(thumb);
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction string that WeChat echoes
        // back in its response to this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Without this line the request keeps the Req's default scene.
        if (isCircle) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        api.sendReq(req);
    }

    /**
     * Static so other code reaches the same instance; it is assigned in onCreateView, so share
     * depends on that having run.
     */
    public static IWXAPI api;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mine, null);
        view.findViewById(R.id.btn_myexpense).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_czjl).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_hyzh).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_setting).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_userinfo).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_collect).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_lineConsume).setOnClickListener(clickListener);
        view.findViewById(R.id.iv_share).setOnClickListener(clickListener);
        view.findViewById(R.id.rl_gift).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_appointment).setOnClickListener(clickListener);
        popView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_share_wx, null);
        // The last argument makes the popup focusable; with the background drawable and outside
        // touch set below, a touch outside dismisses it.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.AddBlogPopupWindowAnimation);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        ll_firends = (LinearLayout) popView.findViewById(R.id.ll_friends);
        ll_circle = (LinearLayout) popView.findViewById(R.id.ll_circle);
        ll_firends.setOnClickListener(clickListener);
        ll_circle.setOnClickListener(clickListener);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        Util.getInstance().setTitle("个人中心", tv_title);

        TextView text = (TextView) view.findViewById(R.id.location);

        SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);

        nick = (TextView) view.findViewById(R.id.nick);

        // A missing location gives an empty string after the label.
        text.setText(String.format("常住地：%1s", sp.getString("location", "")));
        imageView = (NetworkImageView) view.findViewById(R.id.icon);
        imageView.setCircle(true);
        // A bundled image is shown until the network avatar loads.
        imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.gelogo_03));

        // Stopped in onDestroyView together with the view.
        queue = Volley.newRequestQueue(getActivity());
        InfoBLL bll = new InfoBLL(getActivity(), queue);
        bll.info(new CallBack<JSONObject>() {
            public void run(boolean isError, JSONObject t) {
                if (!isError) {
                    // The first entry of the list array is taken as the user's profile.
                    JSONObject result = t.optJSONArray("list").optJSONObject(0);
                    imageView.setImageUrl(result.optString("avatar"), new ImageLoader(queue,
                            LruImageCache.instance()));
                    nick.setText(result.optString("nickname"));
                }
            }
        });

        // The same app id is used both to create the API object and to register the app with
        // WeChat.
        String appId = getActivity().getResources().getString(R.string.WX_APPID); // 填应用AppId
        api = WXAPIFactory.createWXAPI(getActivity(), appId, true);
        // 将该app注册到微信
        api.registerApp(appId);
        // Passes the hosting activity's intent to WeChat's handler, with a new WXEntryActivity
        // receiving any request or response it carries.
        api.handleIntent(getActivity().getIntent(), new WXEntryActivity());

        return view;
    }

    @Override
    public void onDestroyView() {
        queue.stop();
        super.onDestroyView();
    }
}
