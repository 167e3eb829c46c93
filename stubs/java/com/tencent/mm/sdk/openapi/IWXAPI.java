// Stand-in for the WeChat SDK's IWXAPI (not served by any registry): no WeChat here; sendReq keeps the last request in lastReq.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class IWXAPI {
	public static BaseReq lastReq;

	public boolean registerApp(String appId) {
		return true;
	}

	public boolean sendReq(BaseReq req) {
		lastReq = req;
		return true;
	}

	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		return false;
	}
}
