/*
 * Base for comment screens: it answers the CommentView callbacks by showing a bottom popup with a
 * text field for typing a comment and reading that text back trimmed. createPopWindow builds the
 * popup and its edit text, so it must run before openPopWindow, openKeyboard, getComment or
 * closePop. openPopWindow anchors the popup on lv_list, which must already hold a list view.
 * setData is empty and setAdapter returns null here.
 */
package com.beltevan.yunhao.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galtedex.R;
import com.galtedex.Util;
import com.galtedex.adapter.ShopDetailAdapter;
import com.galtedex.service.CommentService;
import com.galtedex.service.CommentView;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements CommentView{

	protected ListView lv_list;
	protected TextView tv_commentCount;
	protected CommentService service ;
	protected PopupWindow pop_comment;
	protected Button send;
	protected EditText circle_pop_comment_et;
	protected View popView ;

	@Override
	public void setData(JSONObject object ,JSONArray array) {
		
	}

	@Override
	public ShopDetailAdapter setAdapter(JSONArray array,ShopDetailAdapter adapter,CommentService service) {
		return null;
	}
	@Override
	public void commentCountSetText(String whichComment) {
		tv_commentCount.setText(whichComment);
	}
	
	@Override
	public void relog() {
		// Only starts LoginActivity; this activity is not finished, so Back returns to it.
		startActivity(new Intent(this, LoginActivity.class));
	}

	@Override
	public TextView createTextView() {
		return new TextView(this);
	}

	protected void createPopWindow() {
		popView = getLayoutInflater().inflate(R.layout.circle_pop_comment, null);
		circle_pop_comment_et = (EditText) popView.findViewById(R.id.circle_pop_comment_et);
		// Full display width, 60dp high converted to pixels; the last argument makes the popup
		// focusable so its edit text can receive typing.
		pop_comment = new PopupWindow(popView,
				this.getWindowManager().getDefaultDisplay().getWidth(),
				Util.getInstance().dip2px(this, 60.0F), true);
		// A background drawable together with setOutsideTouchable lets a touch outside the popup
		// dismiss it.
		pop_comment.setBackgroundDrawable(new BitmapDrawable());
		pop_comment.setOutsideTouchable(true);
	}

	@Override
	public void openPopWindow(String hint){
		circle_pop_comment_et.setHint(hint);
		// The text is cleared on each opening so a new comment never starts with the previous
		// draft.
		circle_pop_comment_et.setText("");
		// Resize mode lets the soft keyboard push the popup up instead of covering it.
		pop_comment.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pop_comment.showAtLocation(lv_list, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void openKeyboard() {
		Util.getInstance().openKeyboard(this,circle_pop_comment_et);
	}

	@Override
	public String getComment() {
		// Whitespace-only input comes back as an empty string.
		return circle_pop_comment_et.getText().toString().trim();
	}

	@Override
	public void closePop() {
		pop_comment.dismiss();
	}
}
