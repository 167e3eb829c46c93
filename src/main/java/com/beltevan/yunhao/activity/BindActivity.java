/*
 * Shows the shops bound to the current user in a list and opens a shop's detail page when a row is
 * tapped. onCreate sets up the navigation bar and list, then calls updateData. updateData appends
 * each entry of the response's "list" array to the data array, which the adapter also reads. A row
 * tap asks FindShopDetailBLL for that row's orgId and starts ShopDetail with the returned "shop"
 * object as JSON text.
 */
package com.beltevan.yunhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beltevan.CallBack;
import com.beltevan.NavigationBar;
import com.beltevan.Prompt;
import com.beltevan.bll.AdapterShangJia;
import com.beltevan.bll.FindBindedShopBLL;
import com.beltevan.bll.FindShopDetailBLL;
import com.galtedex.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class BindActivity extends BaseActivity {

    NavigationBar bar;
    ListView listView;
    AdapterShangJia adapter;
    int pageIndex = 0;
    /**
     * Backing array that is also handed to the adapter; rows appear by putting into this array and
     * notifying the adapter, never by replacing the array.
     */
    JSONArray data = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        bar = ((NavigationBar) findViewById(R.id.navigationBar)).init();
        bar.setTitle("绑定商家");
        bar.setLeftButton("", true, new NavigationBar.ClickListener() {
            @Override
            public void click() {
                finish();
            }
        });


        listView = (ListView) findViewById(R.id.listView);
        // The adapter gets this same data instance, so later puts in updateData show up without
        // setting a new adapter.
        adapter = new AdapterShangJia(data, this, queue);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(clickListener);
        updateData();
    }

    public void updateData() {
        Prompt.showLoading(this, "正在获取绑定商家...");
        pageIndex++;
        FindBindedShopBLL bll = new FindBindedShopBLL(this, queue);
        bll.findBindedShop(new CallBack<JSONObject>() {
            @Override
            public void run(boolean isError, JSONObject t) {
                if (!isError) {
                    JSONArray result = t.optJSONArray("list");
                    for (int i = 0; i < result.length(); i++) {
                        data.put(result.optJSONObject(i));
                        Log.e("绑定商家", result.toString());
                        adapter.notifyDataSetChanged();
                    }
                }
                // Runs on both the error and success paths, so the loading prompt opened at the
                // start of updateData is closed either way.
                Prompt.hideLoading();
            }
        });
    }

    AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list's adapter returns the row as a JSONObject, whose orgId keys the detail
            // request.
            final JSONObject item = (JSONObject) parent.getItemAtPosition(position);
            FindShopDetailBLL bll = new FindShopDetailBLL(BindActivity.this, queue);
            bll.findShopDetail(new CallBack<JSONObject>() {
                @Override
                public void run(boolean isError, JSONObject t) {
                    if (!isError) {
                        JSONObject item = t.optJSONObject("shop");
                        // The shop object travels as its JSON text under the "data" extra.
                        startActivity(new Intent(BindActivity.this, ShopDetail.class)
                                .putExtra("data", item.toString()));
                    }
                }
            }, item.optString("orgId"), 1);
        }
    };

}
