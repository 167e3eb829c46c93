// Stand-in for Umeng's UMSocialService and its config (not served by any registry): no share service; calls do nothing.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMWXHandler;

/**
 * Unlike Umeng's service, the setters and openShare have empty bodies, so nothing is configured or
 * shared and no share panel opens.
 */
public class UMSocialService {
	public UMSocialService getConfig() {
		return this;
	}

	public void setPlatforms(SHARE_MEDIA... platforms) {
	}

	public void setPlatformOrder(SHARE_MEDIA... platforms) {
	}

	public void supportQQPlatform(Activity activity, boolean sso, String url) {
	}

	public UMWXHandler supportWXPlatform(Context context, String appId, String url) {
		return new UMWXHandler();
	}

	public UMWXHandler supportWXCirclePlatform(Context context, String appId, String url) {
		return new UMWXHandler();
	}

	public void setSsoHandler(Object handler) {
	}

	public void setShareMedia(Object media) {
	}

	public void setShareContent(String content) {
	}

	public void setShareImage(UMImage image) {
	}

	public void setAppWebSite(String url) {
	}

	public void openShare(Activity activity, boolean sso) {
	}
}
