/*
 * Runs a forced update check through the update SDK. forceUpdate shows a loading prompt, starts
 * the check and registers a listener. The listener hides the prompt and shows a toast for the
 * no-update and timeout results.
 */
package com.beltevan.bll;

import android.content.Context;

import com.beltevan.Prompt;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/*
 * 友盟更新
 * */
public class UMengUpdateBLL extends BLL {
    public UMengUpdateBLL(Context context) {
        super(context);
    }

    public void forceUpdate() {
        // Shown before the check and hidden only inside the listener cases below.
        Prompt.showLoading(context);
        UmengUpdateAgent.forceUpdate(context);
        // Registered after forceUpdate is called; results are handled only through this listener.
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                    // When an update exists, only the prompt is hidden; the user sees no toast.
                    case 0: // has update
                        Prompt.hideLoading();
                        break;
                    case 1: // has no update
                        Prompt.hideLoading();
                        Prompt.showToast(context, "版本已经是最新的了");
                        break;
                    case 3: // time out
                        Prompt.hideLoading();
                        Prompt.showToast(context, "超时");
                        break;
                }
            }
        });
    }
}
