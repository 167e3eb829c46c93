// Stand-in for the WeChat SDK's BaseResp (not served by any registry).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;
}
