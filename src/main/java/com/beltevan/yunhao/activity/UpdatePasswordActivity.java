/*
 * Lets a signed-in user change their password: both input fields must hold 6 to 20 characters
 * after trimming before anything is sent. Valid input is posted to the update-password URL, and
 * the nested Response handler shows a toast and opens the login screen when successMethod is
 * called.
 */
package com.beltevan.yunhao.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beltevan.Prompt;
import com.beltevan.bll.Constants;
import com.beltevan.yunhao.social.ResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galtedex.HttpclientUtil;
import com.galtedex.R;
import com.galtedex.Util;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_setnewpassword)
public class UpdatePasswordActivity extends com.beltevan.yunhao.activity.BaseActivity {
    @ViewById
    Button bt_next;
    @ViewById
    EditText et_configNewPass, et_newPass;
    @ViewById
    TextView tv_tip, tv_tip2, tv_oldPassword, tv_newPassword;

    @AfterViews
    public void init() {
        // ----------------- 统一加载标题栏 -----------------
        Util.getInstance().setHeadView(this, "重置密码");
        // -----------------------------------------------------------
        bt_next.setText("确认");
        // The layout is shared with another screen, so the labels and button text are set here for
        // this use.
        tv_oldPassword.setText("原密码");
        tv_newPassword.setText("新密码");
    }

    @Click(R.id.bt_next)
    public void config() {
        // The old password is taken from et_newPass and the new one from et_configNewPass.
        String oldPassword = et_newPass.getText().toString().trim();
        String newPassword = et_configNewPass.getText().toString().trim();
        // Both checks always run, so each field's tip is set independently and both errors can
        // show at once.
        boolean invalid = false;
        // Example: "abc" has length 3, which is under 6, so tv_tip is shown; a 21-character entry
        // shows it too.
        if (oldPassword.length() > 20 || oldPassword.length() < 6) {
            tv_tip.setVisibility(View.VISIBLE);
            invalid = true;
        } else {
            tv_tip.setVisibility(View.INVISIBLE);
        }
        if (newPassword.length() > 20 || newPassword.length() < 6) {
            tv_tip2.setVisibility(View.VISIBLE);
            invalid = true;
        } else {
            tv_tip2.setVisibility(View.INVISIBLE);
        }
        if (!invalid) {
            Prompt.showLoading(this, "正在修改密码");
            RequestParams ajaxParams = new RequestParams();
            ajaxParams.put("oldPassword", oldPassword);
            ajaxParams.put("newPassword", newPassword);
            HttpclientUtil.post(Constants.URL_UPDATEPASSWORD,
                    ajaxParams, new Response(this));
        }
    }

    /**
     * Inner class, so it can call the activity's startActivity; context is the field inherited
     * from ResponseHandler.
     */
    private class Response extends ResponseHandler {

        public Response(Context context) {
            super(context);
        }

        @Override
        public void successMethod(JSONObject jsonObject) {
            Prompt.showToast(context, "修改成功,请重新登陆");
            startActivity(new Intent(context, LoginActivity.class));
        }

    }
}
