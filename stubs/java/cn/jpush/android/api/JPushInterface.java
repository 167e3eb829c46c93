// Stand-in for the JPush SDK's JPushInterface (not served by any registry): no push service here; calls do nothing.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void setAlias(Context context, String alias, Object callback) {
	}

	public static void setTags(Context context, Set<String> tags, Object callback) {
	}
}
