// Stand-in for Alipay's PayTask (not served by any registry): always answers unpaid unless a test sets testResult.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public static String testResult;

	public PayTask(Activity activity) {
	}

	public String pay(String payInfo) {
		return testResult != null ? testResult : "resultStatus={6001};memo={用户取消};result={}";
	}
}
