package com.beltevan.yunhao.social;

import android.content.Context;
import android.content.Intent;

public final class JPushOpenNotification_
    extends JPushOpenNotification
{

    private Context context_;
    public final static String ACTION_OPEN_NOTIFICATION = ("cn.jpush.android.intent.NOTIFICATION_OPENED");
    public final static String ACTION_GET_NOTIFICATION = ("cn.jpush.android.intent.NOTIFICATION_RECEIVED");

    /**
     * The empty super.onReceive runs first. The two push actions are then sent to their handler
     * methods, and every other action is ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context_ = context;
        this.init_();
        super.onReceive(context, intent);
        final String action = intent.getAction();
        intent.getScheme();
        if (ACTION_GET_NOTIFICATION.equals(action)) {
            getNotification();
        } else {
            if (ACTION_OPEN_NOTIFICATION.equals(action)) {
                openNotification(intent, context);
            }
        }
    }

    private void init_() {
    }

}
