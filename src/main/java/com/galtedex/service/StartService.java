/*
 * Runs the startup version check and, on request, downloads and verifies an update package.
 * validataVersion posts to the configured check URL, and the reply's value is compared with the
 * installed versionCode. The view is then either told a newer version exists, with its download
 * URL and force flag stored, or sent on to login. download must follow a positive check because it
 * reads the stored apkUrl. It streams the file to app storage, reports percentage progress, and
 * hands the file to install only if its package name and signatures match the running app;
 * otherwise it offers the update again.
 */
package com.galtedex.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.beltevan.Prompt;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.galtedex.HttpclientUtil;
import com.galtedex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;
import org.json.JSONObject;

@EBean
public class StartService {

	@RootContext
	Context context;
	@StringRes(R.string.vlidataUrl)
	String url;
	private String apkUrl;
	private boolean isForce;
	private StartView ife;
	public void setIfe(StartView ife) {
		this.ife = ife;
	}
	public void validataVersion() {
		HttpclientUtil.getHttpClient().post(url,new Res());
	}
	private class Res extends AsyncHttpResponseHandler {
		@Override
		public void onSuccess(int i, Header[] headers, byte[] bytes) {
			JSONObject jsonObject = null;
			PackageInfo pi=null;
			try {
				jsonObject = new JSONObject(new String(bytes));
				PackageManager pm = context.getPackageManager();    
				pi = pm.getPackageInfo(context.getPackageName(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only a strictly higher remote value counts as new; an equal or lower value, or a
			// reply that does not parse, goes straight to login.
			if (jsonObject != null && jsonObject.optInt("value") > pi.versionCode) {
				//设置apk下载地址
				apkUrl = jsonObject.optString("url");
				isForce = jsonObject.optBoolean("forceUpdate");
				//进入应用并显示新版本
				ife.hasNewVersion(jsonObject.optBoolean("forceUpdate"));
				return;
			}
			//直接进入应用
			ife.startToLogin();
		}

		@Override
		public void onFailure(int i, Header[] headers, byte[] bytes,
							  Throwable throwable) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			// The dialog cannot be dismissed, so the only way on is retrying the whole check.
			dialog.setMessage("网络错误，请检查网络后点击刷新").setCancelable(false).setPositiveButton("刷新",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					validataVersion();
				}
			}).show();
		}
	}
	/**
	 * Runs off the UI thread; failures are reported through downloadFailed, which runs on the UI
	 * thread.
	 */
	@Background
	public void download() {
		try {
			URL url = new URL(apkUrl);
			// 创建连接
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			// 获取文件大小
			int length = conn.getContentLength();
			// 创建输入流
			InputStream is = conn.getInputStream();

			String filePath = context.getExternalFilesDir("files").getPath();
			File file = new File(filePath);
			// 判断文件目录是否存在
			if (!file.exists()) {
				file.mkdir();
			}
			// Saved under the app's external files dir, and any earlier galtedex.apk is deleted
			// first.
			File ApkFile = new File(file, "galtedex.apk");
			if (ApkFile.exists()) {
				ApkFile.delete();
			}
			FileOutputStream fos = new FileOutputStream(ApkFile);
			int count = 0;
			// 缓存
			byte buf[] = new byte[1024];
			// 写入到文件中
			do {
				// 循环读取
				int numread = is.read(buf);
				if (numread == -1) {
					break;
				}
				count += numread;
				// 计算进度条位置
				// 更新进度条
				int progress = (int) (((float) count / length) * 100);
				ife.setLoadText(progress+"%");
				fos.write(buf, 0, numread);
			} while (true);

			fos.close();
			is.close();
			Prompt.hideLoading();
			// The file is deleted unless its package name matches this app and its signature array
			// equals the installed one element for element.
			if (!isSignedLikeThisApp(ApkFile)) {
				ApkFile.delete();
				downloadFailed();
				return;
			}
			ife.installApk(ApkFile.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			downloadFailed();
		}
	}

	/**
	 * A failed download hides the loading prompt, tells the user and offers the update again.
	 */
	@UiThread
	void downloadFailed() {
		Prompt.hideLoading();
		Prompt.showToast(context, "下载失败");
		ife.hasNewVersion(isForce);
	}

	private boolean isSignedLikeThisApp(File apkFile) throws PackageManager.NameNotFoundException {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
		PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
		// A null archive means the file could not be parsed as a package, which counts as a
		// mismatch.
		return archive != null
				&& context.getPackageName().equals(archive.packageName)
				&& archive.signatures != null && archive.signatures.length > 0
				&& Arrays.equals(archive.signatures, installed.signatures);
	}
}
