/*
 * Takes a star rating and comment text and posts them to one of two endpoints. The generated
 * AndroidAnnotations subclass injects the extras and views, then runs init. With no appointmentId,
 * the comment goes to the general comment URL with targetType. Otherwise targetId is sent again as
 * empWorkId along with appointmentId. On success, result code 1 is set and the screen closes.
 */
package com.beltevan.yunhao.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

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
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 *
 * @describe 作用:发布评论*/
@EActivity(R.layout.activity_sendcomment)
public class SendCommentActivity extends BaseActivity {
	/**
	 * targetType 只有当appointmentId为空时使用
	 */
	@Extra
	String targetType;
	@Extra
	String targetId;
	@Extra
	String appointmentId;// 预约id
	@ViewById
	EditText et_msg;
	@ViewById
	RatingBar rb_start;

	@AfterViews
	public void init() {
		Util.getInstance().setHeadView(this, "发表评论");
	}

	@Click(R.id.tv_right)
	public void onClick(View v) {
		String msg = et_msg.getText().toString().trim();
		// The text is trimmed first, so input made only of spaces is also rejected.
		if (TextUtils.isEmpty(msg)) {
			Prompt.showToast(SendCommentActivity.this, "评论内容不能为空");
		} else {
			Prompt.showLoading(SendCommentActivity.this, "正在发表评论");
			RequestParams params = new RequestParams();
			// The int cast drops half stars, e.g. a rating of 3.5 is sent as 3.
			params.put("score", (int) rb_start.getRating());
			params.put("content", msg);
			params.put("targetId", targetId);
			// targetType is sent only on this branch; the appointment branch leaves it out.
			if (TextUtils.isEmpty(appointmentId)) {
				params.put("targetType", targetType);
				HttpclientUtil.post(Constants.URL_CREATECOMMENT, params,
						new Response(SendCommentActivity.this));
			} else {
				params.put("empWorkId", targetId);
				params.put("appointmentId", appointmentId);
				HttpclientUtil.post(Constants.URL_ADDEMPWORKCOMMENT, params,
						new Response(SendCommentActivity.this));
			}
		}
	}

	private class Response extends ResponseHandler {

		public Response(Context context) {
			super(context);
		}

		@Override
		public void successMethod(JSONObject jsonObject) {
			// Result code 1 tells the calling screen that a comment was posted.
			setResult(1);
			finish();
		}
	}
}
