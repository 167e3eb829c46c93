/*
 * Shows one conversation as plain text lines and sends typed messages. The title is the nickname
 * extra. Each refresh clears the list and rebuilds it from the stored conversation for userId, so
 * a sent message appears right after sending.
 */
package com.zalmevik.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.galtedex.R;
import com.galtedex.Util;

/**
 * The conversation with the member of the "userId" extra.
 */
public class ChatActivity extends Activity implements View.OnClickListener {
	private String userId, nickname;
	private EditText et_msg;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		userId = getIntent().getStringExtra("userId");
		nickname = getIntent().getStringExtra("nickname");
		Util.getInstance().setHeadView(this, nickname);
		et_msg = (EditText) findViewById(R.id.et_msg);
		findViewById(R.id.bt_send).setOnClickListener(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.lv_list)).setAdapter(adapter);
		refresh();
	}

	private void refresh() {
		adapter.clear();
		for (EMMessage message : EMChatManager.getInstance().getConversation(userId)) {
			// Lines from userId are labelled with the nickname; any other sender shows as 我.
			adapter.add((TextUtils.equals(userId, message.from) ? nickname : "我") + "：" + message.text);
		}
	}

	@Override
	public void onClick(View v) {
		// Input of only whitespace counts as empty and sends nothing.
		String text = et_msg.getText().toString().trim();
		if (TextUtils.isEmpty(text))
			return;
		EMChatManager.getInstance().sendMessage(userId, text);
		et_msg.setText("");
		refresh();
	}
}
