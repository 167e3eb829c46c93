/*
 * Lets the user pay for an order: either an existing bill loaded by billId, or a new one built
 * from the employee and address maps passed as extras. The BuyService bean loads and submits the
 * order and calls back into this activity through the BuyView methods. Pressing pay hands the
 * chosen method and the shown address to service.zfbPay. On the Alipay route the service calls
 * zfb, which runs PayTask on a worker thread and posts the raw result to mHandler. On success,
 * mHandler finishes the activity with result 1.
 */
package com.beltevan.yunhao.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.beltevan.DemoApplication;
import com.beltevan.Prompt;
import com.galtedex.R;
import com.galtedex.Util;
import com.galtedex.pay.PayUtil;
import com.galtedex.pay.Result;
import com.galtedex.service.BuyService;
import com.galtedex.service.BuyView;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_buy)
public class BuyActivity extends BaseActivity implements BuyView {

    @ViewById
    TextView tv_name, tv_phone, tv_address, tv_sumMoney, tv_time, tv_employee;
    @ViewById
    RelativeLayout rl_employee, rl_sumMoney;
    @ViewById
    LinearLayout ll_content, ll_card;
    @ViewById
    RadioButton rb_card, rb_zfb;
    @Bean
    BuyService service;
    @Extra
    String billId;
    @Extra
    HashMap<String, String> employee,address;

    @AfterViews
    public void init() {
        Util.getInstance().setHeadView(this, "支付订单");
        // A non-empty billId means an existing order. Otherwise the order is built from the
        // extras, and the total row, which the bill path leaves alone here, is made visible.
        if (!TextUtils.isEmpty(billId))
            service.init(billId, this, queue);
        else {
            rl_sumMoney.setVisibility(View.VISIBLE);
            service.initEmployee(this, employee, queue);
            visitLinear(new JSONObject(employee));
            // The address extra is optional; without it the address fields keep their layout text
            // until the user picks one.
            if (address != null) {
                setAddress(new JSONObject(address));
            }
        }
    }

    @Click({R.id.iv_editor, R.id.ll_zfb, R.id.ll_card, R.id.bt_pay})
    public void myClick(View v) {
        switch (v.getId()) {
            case R.id.iv_editor:
                // Request code 1 matches the @OnActivityResult(1) handler, which receives the
                // chosen address.
                startActivityForResult(new Intent(this, AddressManagerActivity_.class).putExtra("closeAble", true), 1);
                break;
            case R.id.ll_zfb:
                // Tapping a whole payment row checks its radio button, and checked() then clears
                // the other one.
                rb_zfb.setChecked(true);
                break;
            case R.id.ll_card:
                rb_card.setChecked(true);
                break;
            case R.id.bt_pay:
                // Passes true for Alipay and false for card; the address is whatever setAddress
                // last put in tv_address.
                service.zfbPay(                rb_zfb.isChecked(), tv_address.getText().toString().trim());
                break;
        }
    }

    @Override
    public void zfb(String id, String money, String url) {
        // The pay call below blocks, so it runs on a new thread, and the result reaches the views
        // only through mHandler.
        final String payInfo = PayUtil.getPayInfo(money, id, url);
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(BuyActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);
                Message msg = new Message();
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created on the main thread when the activity is built, so handleMessage runs there and may
     * show toasts and finish the activity.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            Result resultObj = new Result((String) msg.obj);
            String resultStatus = resultObj.resultStatus;
            // 判断resultStatus 为“9000”则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                Prompt.showToast(BuyActivity.this, "支付成功");
                // Result code 1 tells the starting activity that the payment went through.
                setResult(1);
                finish();
            } else {
                // “8000”代表支付结果还在等待确认
                if (TextUtils.equals(resultStatus, "8000")) {
                    Prompt.showToast(BuyActivity.this, "支付结果确认中");
                } else {
                    // 其他值判断为支付失败
                    Prompt.showToast(BuyActivity.this, "支付失败");
                }
            }
        }
    };

    @CheckedChange({R.id.rb_zfb, R.id.rb_card})
    public void checked(CompoundButton button, boolean isChecked) {
        // Exclusivity is kept here: checking one button clears the other. The resulting uncheck
        // calls back with isChecked false and does nothing, so the calls stop after one round.
        if (isChecked) {
            if (button.getId() == R.id.rb_zfb) {
                rb_card.setChecked(false);
            } else {
                rb_zfb.setChecked(false);
            }
        }
    }

    @OnActivityResult(1)
    public void onResult(int resultCode, @OnActivityResult.Extra String address) {
        if (resultCode == 1) {
            service.setAddress(address);
        }
    }

    @Override
    public void setAddress(JSONObject obj) {
        tv_name.setText(obj.optString("receiverName"));
        tv_phone.setText(obj.optString("receiverPhone"));
        // Spaces are removed from the district name only, then the detail address is appended;
        // e.g. "A B" and "12 Road" give "AB12 Road".
        tv_address.setText(obj.optString("receiverDistrictName").replace(" ", "") + obj.optString("receiverAddress"));
    }

    @Override
    public void addWare(List<View> list, String money) {
        // Appends to whatever ll_content already holds; nothing is removed first.
        for (int i = 0; i < list.size(); i++) {
            ll_content.addView(list.get(i));
        }
        // An empty money string leaves the total text unchanged; "35" shows as "￥ 35".
        if (!TextUtils.isEmpty(money)) {
            tv_sumMoney.setText("￥ " + money);
        }
    }

    @Override
    public void setemployee(String time, String empName) {
        rl_employee.setVisibility(View.VISIBLE);
        tv_time.setText(time);
        tv_employee.setText(empName);
    }

    @Override
    public void visitLinear(JSONObject obj) {
        // The card option is shown when the order's orgId matches the current shop's shopId,
        // falling back to the employee extra's orgId. Neither branch hides the row, so once shown
        // it stays visible.
        if (!TextUtils.isEmpty(obj.optString("orgId")) && obj.optString("orgId").equals(DemoApplication.shopData.optString("shopId"))) {
            ll_card.setVisibility(View.VISIBLE);
        } else {
            if (employee != null && employee.get("orgId").equals(DemoApplication.shopData.optString("shopId"))) {
                ll_card.setVisibility(View.VISIBLE);
            }
        }
    }

}
