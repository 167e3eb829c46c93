/*
 * Reads and edits the logged-in user's profile. setIfe must run first. Each edit posts one field
 * to the same profile-update address and, on success, pushes the new value to the view; nickname
 * and avatar changes are also kept in static fields of FragmentMine.
 */
package com.galtedex.service;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.RequestQueue;
import com.beltevan.CallBack;
import com.beltevan.Prompt;
import com.beltevan.bll.Constants;
import com.beltevan.bll.InfoBLL;
import com.beltevan.yunhao.fragment.FragmentMine;
import com.beltevan.yunhao.social.ResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galtedex.HttpclientUtil;

import java.io.FileNotFoundException;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

@EBean
public class PersonInfoService {
	@RootContext
	Activity activity;
	private PersonInfoView ife;

	public void setIfe(PersonInfoView ife) {
		this.ife = ife;
	}

	public void getInfo(RequestQueue queue) {
		// getInfo shows no loading prompt itself, yet hides one in the callback.
		new InfoBLL(activity, queue).info(new CallBack<JSONObject>() {
			@Override
			public void run(boolean isError, JSONObject t) {
				// The prompt is hidden whether or not the call failed; only a success passes the
				// list's first row to the view.
				Prompt.hideLoading();
				if (!isError) {
					ife.setData(t.optJSONArray("list").optJSONObject(0));
				}
			}
		});
	}

	public void updateNickName(final String nickName) {
		Prompt.showLoading(activity, "正在修改昵称");
		RequestParams params = new RequestParams();
		params.put("nickname", nickName);
		HttpclientUtil.post(Constants.URL_UPDATEPROFILE, params,
				new ResponseHandler(activity) {
					@Override
					public void successMethod(JSONObject jsonObject) {
						Prompt.hideView();
						ife.updateNickName(nickName);
						FragmentMine.newNickName = nickName;
						Prompt.showToast(activity, "修改成功");
					}
				});
	}

	public void updateGender(final String gender) {
		Prompt.showLoading(activity, "正在修改性别");
		RequestParams params = new RequestParams();
		params.put("gender", gender);
		HttpclientUtil.post(Constants.URL_UPDATEPROFILE, params,
				new ResponseHandler(activity) {
					@Override
					public void successMethod(JSONObject jsonObject) {
						// Only "MALE" shows 男; any other value shows 女.
						ife.updateGender(gender.equals("MALE") ? "男" : "女");
					}
				});
	}

	public void uploadAvatar(int resultCode, Intent data) {
		// A cancelled pick, or a result without data, sends nothing.
		if (resultCode != Activity.RESULT_OK || data == null)
			return;
		RequestParams params = new RequestParams();
		try {
			params.put("file", activity.getContentResolver().openInputStream(
					data.getData()));
		} catch (FileNotFoundException e) {
			// An unreadable URI ends here, before any loading prompt is shown.
			e.printStackTrace();
			return;
		}
		Prompt.showLoading(activity, "正在上传头像");
		HttpclientUtil.post(Constants.URL_EDITAVATAR, params,
				new ResponseHandler(activity) {
					@Override
					public void successMethod(JSONObject jsonObject) {
						// The reply's msg carries the new avatar URL.
						String url = jsonObject.optString("msg");
						ife.refreshAvatar(url);
						FragmentMine.newAvatarPaht = url;
					}
				});
	}
}
