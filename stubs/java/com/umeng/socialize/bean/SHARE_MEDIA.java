// Stand-in for Umeng's SHARE_MEDIA (not served by any registry).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA, SMS
}
