// Stand-in for Umeng's UmengUpdateListener (not served by any registry).
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse response);
}
