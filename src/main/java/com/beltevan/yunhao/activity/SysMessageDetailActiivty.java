/*
 * Shows one system message passed in as a JSON string in the "data" extra. The time and title
 * shown come from that extra. A detail request keyed by the message's id is also sent, but its
 * reply is only logged, and the loading prompt is hidden whether or not the request fails.
 */
package com.beltevan.yunhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.beltevan.CallBack;
import com.beltevan.JSON;
import com.beltevan.NavigationBar;
import com.beltevan.Prompt;
import com.beltevan.bll.MessageDetailBLL;
import com.galtedex.R;

import org.json.JSONObject;

public class SysMessageDetailActiivty extends BaseActivity {
    NavigationBar bar;
    JSONObject data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sysmessagedetail);
        Intent intent = getIntent();
        // The extra must hold a JSON object string, because every field shown below is read from
        // the parsed result.
        data = new JSON().parse(intent.getStringExtra("data"));
        bar = ((NavigationBar) findViewById(R.id.navigationBar)).init();
        bar.setTitle("消息详情");
        bar.setLeftButton("", true, new NavigationBar.ClickListener() {
            @Override
            public void click() {
                finish();
            }
        });
        MessageDetailBLL bll = new MessageDetailBLL(this, queue);
        Prompt.showLoading(this);
        bll.messageDetail(new CallBack<JSONObject>() {
            @Override
            public void run(boolean isError, JSONObject t) {
                // On success the response is only written to the log; nothing on screen is taken
                // from it.
                if (!isError) {
                    Log.e("商家消息详情", t.toString());
                }
                Prompt.hideLoading();
            }
        }, data.optString("id"));
        TextView time = (TextView) findViewById(R.id.time);
        time.setText(data.optString("createYmd"));
        TextView title = (TextView) findViewById(R.id.message);
        title.setText(data.optString("title"));
    }
}
