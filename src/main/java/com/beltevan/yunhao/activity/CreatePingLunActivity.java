/*
 * Posts a rating comment for a ware: it takes the text, a GOOD/BAD choice from the radio group and
 * the checkbox flag, and sends them through CreateCommentBLL together with the wareId from the
 * "data" extra JSON, closing on success.
 */
package com.beltevan.yunhao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.beltevan.CallBack;
import com.beltevan.JSON;
import com.beltevan.NavigationBar;
import com.beltevan.Prompt;
import com.beltevan.bll.CreateCommentBLL;
import com.galtedex.R;

import org.json.JSONObject;

public class CreatePingLunActivity extends BaseActivity {

	NavigationBar bar;
	CheckBox box;
	EditText content;
	RadioGroup group;
	RadioButton button;
	/**
	 * Parsed from the "data" extra; only its "wareId" is sent.
	 */
	JSONObject data;
	/**
	 * Sent as the rating: GOOD while the preselected pinglunZan button is checked.
	 */
	String goodBad = "GOOD";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_createpinglun);
		init();
	}


	void init() {
		box = (CheckBox) findViewById(R.id.checkBox);
		content = (EditText) findViewById(R.id.editCommen);
		data = new JSON().parse(getIntent().getStringExtra("data"));
		findViewById(R.id.btnCommen).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pinglun();
			}
		});
		button = (RadioButton) findViewById(R.id.pinglunZan);
		// Preselecting this button makes GOOD the default rating.
		button.setChecked(true);

		bar = ((NavigationBar) findViewById(R.id.navigationBar)).init();
		bar.setTitle("评论");
		bar.setLeftButton("", true, new NavigationBar.ClickListener() {
			@Override
			public void click() {
				finish();
			}
		});
	}

	/**
	 * 发表评论
	 */
	void pinglun() {
		// Any state where pinglunZan is not checked is sent as BAD.
		goodBad = button.isChecked() ? "GOOD" : "BAD";
		String content = this.content.getText().toString().trim();
		// Checked after trimming, so whitespace-only text is refused and nothing is sent.
		if (content.length() == 0) {
			Prompt.showToast(this, "请输入评论内容");
			return;
		}
		CreateCommentBLL commentBLL = new CreateCommentBLL(this, queue);
		commentBLL.createComment(new CallBack<JSONObject>() {
			@Override
			public void run(boolean isError, JSONObject t) {
				// On error the screen stays open and shows no message here.
				if (!isError) {
					Prompt.showToast(CreatePingLunActivity.this, "评论成功");
					CreatePingLunActivity.this.finish();
				}
			}
		}, data.optString("wareId"), goodBad, content, box.isChecked());
	}
}
