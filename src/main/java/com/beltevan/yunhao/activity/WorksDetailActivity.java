/*
 * Shows one work item, fetched by WorksDetailService for the id extra, and lets the user pick an
 * address and a time slot before confirming. The service calls back setData with the item and
 * setAdapter with the schedule grid. setAdapter opens a bottom popup that holds the grid and a
 * three-choice time radio group. The address comes back from AddressManagerActivity_ under request
 * code 2, and a result of 1 for request code 1 leads on to the appointment list.
 */
package com.beltevan.yunhao.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.ImageLoader;
import com.android.volley.NetworkImageView;
import com.beltevan.LruImageCache;
import com.galtedex.R;
import com.galtedex.Util;
import com.galtedex.adapter.ScheduleGridAdapter;
import com.galtedex.service.WorksDetailService;
import com.galtedex.service.WorksDetailView;

import java.text.DecimalFormat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_worksdetail)
public class WorksDetailActivity extends BaseActivity implements WorksDetailView, PopupWindow.OnDismissListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {
    @ViewById
    TextView tv_name, tv_workNum, tv_price, tv_describe, tv_address, tv_time,
            tv_date, tv_phone, tv_commentTimes;

    @ViewById
    NetworkImageView ni_bigImage, ni_image;
    @ViewById
    LinearLayout ll_start;
    @ViewById
    View vw_gone;
    @Bean
    WorksDetailService service;
    @Extra
    String id;
    private View popView;
    private PopupWindow popupWindow;
    private GridView gv_schedule;
    /**
     * At least one integer digit and always two decimals: 12.5 becomes "12.50" and 0.5 becomes
     * "0.50".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");
    private RadioGroup rg_time;
    private RadioButton rb_3;
    private Animation show, hide;

    @AfterViews
    public void init() {
        ni_bigImage.setDefaultImageResId(R.drawable.default_image);
        ni_image.setDefaultImageResId(R.drawable.default_image);
        // The service is given this view and the id before any popup field is built.
        service.init(this, id);
        //给弹框加一些逻辑初始化的内容
        // popupWindow弹出
        popView = getLayoutInflater().inflate(R.layout.pop_employee_schedule,
                null);
        gv_schedule = (GridView) popView.findViewById(R.id.gv_schedule);
        gv_schedule.setOnItemClickListener(this);
        rg_time = (RadioGroup) popView.findViewById(R.id.rg_time);
        rb_3 = (RadioButton) popView.findViewById(R.id.rb_3);
        // true makes the popup focusable.
        popupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.AddBlogPopupWindowAnimation);
        // 设置一个空背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 点击弹框外部区域时关闭弹框
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(this);
        // The first touchable child is checked before the listener is attached, so this starting
        // choice does not call service.updateTime.
        rg_time.check(rg_time.getTouchables().get(0).getId());
        rg_time.setOnCheckedChangeListener(this);
        rb_3.setText(service.after3Day());
        show = AnimationUtils.loadAnimation(this, R.anim.alp_show);
        hide = AnimationUtils.loadAnimation(this, R.anim.alp_hide);
    }

    @Override
    public void setData(JSONObject jsonObject) {
        JSONObject work = jsonObject.optJSONObject("empWork");
        Util.getInstance().setHeadView(this, work.optString("name"));
        // The literal "!avatar" is removed from the picture URL, so "x.jpg!avatar" becomes
        // "x.jpg".
        String url = work.optString("picture").replaceAll("!avatar", "");
        ni_bigImage.setImageUrl(url, new ImageLoader(queue, LruImageCache.instance()));
        tv_price.setText("￥ " + df.format(work.optDouble("price")));
        tv_describe.setText(work.optString("describe"));
        tv_time.setText(work.optString("timeTake") + "分钟");
        JSONObject emp = jsonObject.optJSONObject("emp");
        // 设置服务人员信息
        if (emp != null) {
            tv_name.setText(emp.optString("name"));
            ni_image.setImageUrl(emp.optString("avatar"), new ImageLoader(queue, LruImageCache.instance()));
            tv_workNum.setText("作品" + emp.optString("workNum") + "个");
            tv_phone.setText(emp.optString("phone"));
            tv_commentTimes.setText(emp.optString("commentTimes") + "条");
            // The score is rounded to whole stars: 4.5 gives 5 and 4.4 gives 4; a missing score
            // reads as NaN and rounds to 0.
            MainActivity.setStar(ll_start, this, (int) Math.round(emp.optDouble("commentScore")));
        }
    }

    @Click({R.id.ll_address, R.id.tv_comment, R.id.rl_time, R.id.ll_config})
    public void myClick(View view) {
        switch (view.getId()) {
            case R.id.ll_address:
                Intent intent = new Intent(this, AddressManagerActivity_.class);
                intent.putExtra("closeAble", true);
                // closeAble is passed to the address screen, and its answer arrives in onResult
                // under request code 2.
                startActivityForResult(intent, 2);
                break;
            case R.id.tv_comment:
                Intent in = new Intent(this, EmployeeCommentActivity_.class);
                in.putExtra("empWorkId", id);
                startActivity(in);
                break;
            case R.id.rl_time:// 选择时间
                service.findSchedule();
                break;
            case R.id.ll_config:
                // The date sent is whatever tv_date shows, which onItemClick sets from the
                // schedule grid.
                service.config(id, tv_date.getText().toString());
                break;
            default:
                break;
        }
    }

    @OnActivityResult(2)
    void onResult(int resultCode, @OnActivityResult.Extra String address) {
        // Only result code 1 with a non-empty address string changes anything; other results keep
        // the current address.
        if (resultCode == 1) {
            if (!TextUtils.isEmpty(address)) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(address);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                service.setAddressId(obj);
                // The address shown is the district name and the street address joined with no
                // separator.
                tv_address.setText(obj.optString("receiverDistrictName")
                        + obj.optString("receiverAddress"));
            }
        }
    }

    @OnActivityResult(1)
    void buyResult(int resultCode) {
        if (resultCode == 1) {
            startActivity(new Intent(this, AppointmentActivity_.class));
            finish();
        }
    }

    @Override
    public void setAdapter(ScheduleGridAdapter scheduleAdapter) {
        gv_schedule.setAdapter(scheduleAdapter);
        // The popup opens each time the service supplies a schedule adapter.
        openPop();
    }

    @Override
    public void openPop() {
        // 打开pop
        popupWindow.showAtLocation(tv_address, Gravity.BOTTOM, 0, 0);
        // vw_gone is shown with a fade-in while the popup is open, and onDismiss hides it again.
        vw_gone.setVisibility(View.VISIBLE);
        vw_gone.setAnimation(show);
    }

    @Override
    public void onDismiss() {
        // 关闭pop
        vw_gone.setVisibility(View.GONE);
        vw_gone.setAnimation(hide);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int timeType;
        // rb_1 maps to 1 and rb_2 maps to 2; any other id, including rb_3, maps to 3.
        switch (checkedId) {
            case R.id.rb_1:
                timeType = 1;
                break;
            case R.id.rb_2:
                timeType = 2;
                break;
            default:
                timeType = 3;
                break;
        }
        service.updateTime(timeType);
    }

    /**
     * 时间表
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup closes before the service resolves the tapped cell.
        popupWindow.dismiss();
        String date = service.itemClick(position);
        // A null from the service means the cell gave no date, so the date already shown is kept.
        if (date != null) {
            tv_date.setText(date);
        }
    }

}
