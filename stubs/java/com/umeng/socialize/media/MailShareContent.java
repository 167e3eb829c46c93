// Stand-in for Umeng's MailShareContent (not served by any registry): calls do nothing.
package com.umeng.socialize.media;

public class MailShareContent {
	public void setShareContent(String content) {
	}

	public void setTitle(String title) {
	}

	public void setShareImage(UMImage image) {
	}
}
