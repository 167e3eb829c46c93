/*
 * Shows and edits the user's profile: avatar, nickname, signature, gender and saved address.
 * Network work goes to PersonInfoService, which gets this activity through setIfe; results come
 * back through the PersonInfoView methods implemented here. The avatar and signature are edited in
 * other screens, whose results return through the request codes below. Gender is picked in a popup
 * and the nickname in a dialog, and both send their buttons to the shared onClick.
 */
package com.beltevan.yunhao.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.ImageLoader;
import com.android.volley.NetworkImageView;
import com.beltevan.CallBack;
import com.beltevan.LruImageCache;
import com.beltevan.Prompt;
import com.beltevan.bll.LogoutBLL;
import com.galtedex.R;
import com.galtedex.Util;
import com.galtedex.service.PersonInfoService;
import com.galtedex.service.PersonInfoView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_personinfo)
public class PersonInfoActivity extends BaseActivity implements PersonInfoView, View.OnClickListener {
    @Bean
    PersonInfoService service;
    @ViewById(R.id.infoIcon)
    NetworkImageView imageView;
    @ViewById
    TextView tv_nickName, tv_sign, tv_gender, tv_address;
    private final int UPDATEAVATARCODE = 1;
    private final int UPDATESIGNCODE = 2;
    
    private View selectSexView;
    private PopupWindow popupWindow;
    private Button bt_male, bt_female, bt_sexCancel;
    private EditText et_msg;
    private Button bt_config;
    
    @AfterViews
    public void init() {
        service.setIfe(this);
        Prompt.showLoading(this, "正在获取个人信息...");
        imageView.setCircle(true);
        imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.gelogo_03));
        // The address comes from local preferences, not the server; it is blank when no location
        // has been saved.
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        tv_address.setText(sp.getString("location", ""));
        Util.getInstance().setHeadView(this,"个人信息");
        service.getInfo(queue);
        // The gender popup is built once here, so the gender button only has to show it.
        updateGenderWindow();
    }
    
    
    @Click({
        R.id.headIcon, R.id.bt_nickName, R.id.bt_sign, R.id.bt_gender, R.id.bt_updatePass, R.id.btn_address, 2131296688
    })
    public void click(View view) {
        // Most branches hand off to another screen or a popup; only the avatar and signature
        // branches expect a result back.
        switch (view.getId()) {
        case R.id.headIcon:// 修改头像
            // Opens the system gallery for an image, and the chosen picture comes back through
            // uploadAvatar.
            Intent intent = new Intent(Intent.ACTION_PICK, null);// 系统的相册
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            startActivityForResult(intent, UPDATEAVATARCODE);
            break;
        case R.id.btn_address:
            startActivity(new Intent(PersonInfoActivity.this, AddressManagerActivity_.class));
            break;
        case R.id.bt_nickName:// 修改昵称
            Prompt.showView(PersonInfoActivity.this, getUpdateNickNameView());
            break;
        case R.id.bt_sign:// 修改签名
            Intent i = new Intent(PersonInfoActivity.this, UpdateSignActivity_.class);
            // The current trimmed signature is passed under "msg" so the edit screen can start
            // from it.
            i.putExtra("msg", tv_sign.getText().toString().trim());
            startActivityForResult(i, UPDATESIGNCODE);
            break;
        case R.id.bt_gender:// 修改性别
            // The anchor view only supplies the window; the popup is placed at the bottom of the
            // screen.
            popupWindow.showAtLocation(tv_nickName, Gravity.BOTTOM, 0, 0);
            break;
        case R.id.bt_updatePass:// 修改密码
            startActivity(new Intent(this, UpdatePasswordActivity_.class));
            break;
        }
    }
    
    
    @Override
    public void setData(JSONObject jsonObject) {
        imageView.setImageUrl(jsonObject.optString("avatar"), new
                ImageLoader(queue, LruImageCache.instance()));
        tv_nickName.setText(jsonObject.optString("nickname"));
        tv_sign.setText(jsonObject.optString("signature"));
        // Only the exact string "MALE" shows male; any other value, including a missing one, shows
        // female.
        if (jsonObject.optString("gender").equals("MALE")) {
            tv_gender.setText("男");
        } else {
            tv_gender.setText("女");
        }
    }
    
    private void updateGenderWindow() {
        selectSexView = getLayoutInflater().inflate(
                R.layout.circle_pop_selectsex, null);
        // Made focusable so it takes touches while it is open.
        popupWindow = new PopupWindow(selectSexView,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.AddBlogPopupWindowAnimation);
        // A background drawable is set so that, together with setOutsideTouchable, a touch outside
        // the popup closes it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        
        bt_male = (Button) selectSexView.findViewById(R.id.bt_male);
        bt_female = (Button) selectSexView.findViewById(R.id.bt_female);
        bt_sexCancel = (Button) selectSexView.findViewById(R.id.bt_sexCancel);
        
        bt_male.setOnClickListener(this);
        bt_female.setOnClickListener(this);
        bt_sexCancel.setOnClickListener(this);
    }
    
    @Override
    public void updateNickName(String nickName) {
        tv_nickName.setText(nickName);
    }
    
    @Override
    public void updateGender(String gender) {
        tv_gender.setText(gender);
    }
    
    @Override
    public void refreshAvatar(String url) {
        imageView.setImageUrl(url, new ImageLoader(queue, LruImageCache.instance
                ()));
    }
    
    @OnActivityResult(UPDATEAVATARCODE)
    public void uploadAvatar(int resultCode, Intent data) {
        service.uploadAvatar(resultCode, data);
    }
    
    @OnActivityResult(UPDATESIGNCODE)
    public void returnSign(int resultCode, @OnActivityResult.Extra String msg) {
        // Here a result code of 1 means the signature was saved; only then is the "msg" extra
        // shown.
        if (resultCode == 1) {
            Prompt.showToast(this, "修改成功");
            tv_sign.setText(msg);
        }
    }

    @Click(R.id.bt_logout)
    public void logout() {
        LogoutBLL bll = new LogoutBLL(this,queue);
        // The callback ignores isError, so the logout broadcast and the return to login happen
        // whichever way the request ends.
        bll.logout(new CallBack<JSONObject>() {
            @Override
            public void run(boolean isError, JSONObject t) {
                // setPackage limits the LOGOUT broadcast to receivers in this app.
                sendBroadcast(new Intent().setAction("LOGOUT").setPackage(
                        getPackageName()));
                Intent intent = new Intent(PersonInfoActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One listener handles the gender popup buttons and the nickname dialog's confirm button.
        switch (v.getId()) {
            case R.id.bt_config:
                String nickName = et_msg.getText().toString().trim();
                // A nickname that is empty after trimming is refused with a toast, and no request
                // is sent.
                if (TextUtils.isEmpty(nickName)) {
                    Prompt.showToast(this, "昵称不能为空");
                } else {
                    service.updateNickName(nickName);
                }
                break;
            case R.id.bt_male:
                // These are the same strings that setData checks for when it shows gender.
                service.updateGender("MALE");
                popupWindow.dismiss();
                break;
            case R.id.bt_female:
                service.updateGender("FEMALE");
                popupWindow.dismiss();
                break;
            case R.id.bt_sexCancel:
                popupWindow.dismiss();
                break;
        }
    }
    
    private View getUpdateNickNameView() {
        // A new dialog view is inflated on each call, and et_msg and bt_config are replaced, so
        // onClick always reads the dialog shown last.
        View view = getLayoutInflater().inflate(R.layout.dialog_employee, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("新的昵称");
        et_msg = (EditText) view.findViewById(R.id.et_msg);
        bt_config = (Button) view.findViewById(R.id.bt_config);
        bt_config.setOnClickListener(this);
        return view;
    }
    
}
