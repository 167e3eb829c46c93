/*
 * Sets up and opens the share panel from the social SDK. The constructor calls initShare, which
 * configures one controller with the platform list and order, the QQ, WeChat, mail and default
 * share content, and the QQ and QZone SSO handlers. Share then opens the panel with that
 * configuration, so it relies on initShare having run.
 */
package com.beltevan.bll;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.MailShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMWXHandler;
import com.galtedex.R;

/***
 * 友盟分享
 */
public class UMShareBLL {
    /**
     * The activity is passed to every SDK call and is used for string and drawable lookups.
     */
    Activity context;
    public UMShareBLL(Activity activity){
        this.context=activity;
        // Runs configuration during construction, so Share can be called right after new.
        initShare();
    }
    /**
     * Holds all the share settings; it is set only by initShare.
     */
    private UMSocialService mController = null;
    // 图片
    private UMImage mUMImgBitmap = null;


    /**
     * Builds all share configuration on the controller in a fixed sequence: platforms and their
     * order, then per-platform content, then the default content and image, then mail content,
     * then the SSO handlers.
     */
    void initShare(){
        //初始化控制器
        mController = UMServiceFactory.getUMSocialService(Constants.DESCRIPTOR, RequestType.SOCIAL);
        // 初始化分享列表
        mController.getConfig().setPlatforms(
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.SINA,
                SHARE_MEDIA.SMS);
        // 设置列表的排列
        mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,SHARE_MEDIA.SINA, SHARE_MEDIA.SMS);

        // One target link shared by QQ, WeChat and WeChat Moments.
        String contentUrl = Constants.SHARE_URL;

        // 设置QQ分享内容
        mController.getConfig().supportQQPlatform(context,false,contentUrl);
        // QQ content uses the app name as its title, the logo as its image and contentUrl as its
        // link.
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent("");
        qqShareContent.setTitle(context.getString(R.string.app_name));
        qqShareContent.setShareImage(new UMImage(context, R.drawable.logo));
        qqShareContent.setTargetUrl(contentUrl);
        mController.setShareMedia(qqShareContent);

        // The same app id is passed to both the WeChat and WeChat Moments handlers.
        String appID = "YOUR_WEIXIN_APP_ID";
        // 添加微信平台
        UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(context, appID, contentUrl);
        // WeChat and Moments both take the app name as their title.
        wxHandler.setWXTitle(context.getResources().getString(R.string.app_name));
        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = mController.getConfig().supportWXCirclePlatform(context, appID, contentUrl);
        wxCircleHandler.setCircleTitle(context.getResources().getString(R.string.app_name));

        // "%1s" only sets a minimum width of one, so this joins the share text directly to the
        // share URL.
        mController.setShareContent(String.format("%1s%2s", Constants.SHARECONTENT, Constants.SHARE_URL));
        mUMImgBitmap = new UMImage(context, R.drawable.logo);
        mController.setShareImage(mUMImgBitmap);
        // The logo is set both as the share image and as share media, so platforms without their
        // own content still get it.
        mController.setShareMedia(mUMImgBitmap);

        // 设置邮件分享内容
        MailShareContent mailShareContent = new MailShareContent();
        // Mail uses the same joined text as the default content, with the app name as the subject.
        mailShareContent.setShareContent(String.format("%1s%2s", Constants.SHARECONTENT, Constants.SHARE_URL));
        mailShareContent.setTitle(context.getResources().getString(R.string.app_name));
        mailShareContent.setShareImage(mUMImgBitmap);
        mController.setShareMedia(mailShareContent);

        //设置QQ和QQ空间SSO handler
        mController.getConfig().setSsoHandler(new UMQQSsoHandler(context));
        mController.getConfig().setSsoHandler(new QZoneSsoHandler(context));
        mController.setAppWebSite("http://www.baidu.com");
    }

    /**
     * Opens the panel built by initShare for the stored activity.
     */
    public void Share(){
        mController.openShare(context, false);
    }
}
