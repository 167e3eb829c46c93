// Stand-in for Easemob's EMLog (not served by any registry): android.util.Log.
package com.easemob.util;

import android.util.Log;

public class EMLog {
	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
