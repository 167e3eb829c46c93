/*
 * Startup screen callbacks for the version check, download progress and install.
 */
package com.galtedex.service;

public interface StartView {
	void startToLogin();
	void hasNewVersion(boolean isForce);
	void setLoadText(String text);
	void installApk(String apkpath);
}
