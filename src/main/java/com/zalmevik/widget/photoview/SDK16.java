/*
 * Runs a Runnable on the view's next animation frame with View.postOnAnimation, available from API
 * 16.
 */
package com.zalmevik.widget.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
