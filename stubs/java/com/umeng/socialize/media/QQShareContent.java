// Stand-in for Umeng's QQShareContent (not served by any registry): calls do nothing.
package com.umeng.socialize.media;

public class QQShareContent {
	public void setShareContent(String content) {
	}

	public void setTitle(String title) {
	}

	public void setShareImage(UMImage image) {
	}

	public void setTargetUrl(String url) {
	}
}
