// Stand-in for Umeng's QZoneSsoHandler (not served by any registry).
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler {
	public QZoneSsoHandler(Activity activity) {
	}
}
