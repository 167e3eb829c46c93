// Stand-in for Umeng's UMQQSsoHandler (not served by any registry).
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler {
	public UMQQSsoHandler(Activity activity) {
	}
}
