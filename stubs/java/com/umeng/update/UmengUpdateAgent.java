// Stand-in for Umeng's UmengUpdateAgent (not served by any registry): no update service; calls do nothing.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void forceUpdate(Context context) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
	}
}
