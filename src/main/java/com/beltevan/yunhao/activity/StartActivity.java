/*
 * Runs the launch screen: it starts the push SDK, fades in the start layout and asks StartService
 * to check for a newer version. The service reports back through the StartView methods here. It
 * either sends the user to login, or offers a download whose progress text and finished APK come
 * back through setLoadText and installApk.
 */
package com.beltevan.yunhao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.beltevan.Prompt;
import com.galtedex.R;
import com.galtedex.service.StartService;
import com.galtedex.service.StartView;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity(R.layout.activity_start)
public class StartActivity extends BaseActivity implements StartView {
    @Bean
    StartService service;

    @AfterViews
    public void init() {
        // ---------------加载极光推送相关-----------------------
        //隐藏报错信息
        JPushInterface.setDebugMode(false);
        // JPush is initialised before the version check starts, so it is set up whichever way the
        // check ends.
        JPushInterface.init(this);
        RelativeLayout start = (RelativeLayout) findViewById(R.id.rl_start);
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alp = new AlphaAnimation(0.0f, 1.0f);
        // The start layout fades from fully transparent to opaque over 500 ms.
        alp.setDuration(500);
        animationSet.addAnimation(alp);
        start.setAnimation(animationSet);
        // -------------------------启动动画---------------//
        // ---------------------检测最新版本----------------------
        service.setIfe(this);
        service.validataVersion();
    }

    /**
     * 跳转至登录页
     */
    @Override
    public void startToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 有新版本时的操作
     *
     * @param force
     */
    @Override
    public void hasNewVersion(boolean force) {
        //进行一个询问式的框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // With setCancelable(false) neither back nor an outside tap closes the dialog, so the user
        // has to press one of its buttons.
        builder.setMessage("检测到新版本，是否下载？")
                .setCancelable(false)
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Prompt.showLoading(StartActivity.this, "准备开始下载", false);
                        service.download();
                    }
                });
        // A forced update adds no decline button, so the only way forward is to download;
        // otherwise declining goes straight to login.
        if (!force) {
            builder.setNegativeButton("不用，谢谢", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startToLogin();
                }
            });
        }
        builder.show();

    }

    @Override
    @UiThread
    public void setLoadText(String text) {
        Prompt.setText(text);
    }

    /**
     * 跳转安装界面进行安装
     *
     * @param filePath
     */
    @Override
    @UiThread
    public void installApk(String filePath) {
        File apkfile = new File(filePath);
        // If the file is missing nothing happens and the activity stays open.
        if (apkfile.exists()) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // The package-archive MIME type makes the system open its installer for the file;
            // NEW_TASK lets the installer start in its own task.
            i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }
    }
}
