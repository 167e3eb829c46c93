// Stand-in for Umeng's UMWXHandler (not served by any registry): calls do nothing.
package com.umeng.socialize.sso;

public class UMWXHandler {
	public void setWXTitle(String title) {
	}

	public void setCircleTitle(String title) {
	}
}
