/*
 * Lists favourited shops: onResume fetches them through FindFavoritedShopBLL and shows them with
 * AdapterShangJia. A tap passes the row's JSON to ShopDetail as "data". A long press asks for
 * confirmation, calls UnFavoriteBLL with the row's "id" and reloads on success. Each request shows
 * a loading prompt that its callback hides, whether or not it failed.
 */
package com.beltevan.yunhao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beltevan.CallBack;
import com.beltevan.Prompt;
import com.beltevan.bll.AdapterShangJia;
import com.beltevan.bll.FindFavoritedShopBLL;
import com.beltevan.bll.UnFavoriteBLL;
import com.galtedex.R;
import com.galtedex.Util;

import org.json.JSONObject;

/**
 * Favourited shops: a tap opens the shop, a long press removes it from the favourites.
 */
public class CollectActivity extends BaseActivity {
	private ListView lv_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		Util.getInstance().setHeadView(this, "我的收藏");
		lv_list = (ListView) findViewById(R.id.lv_list);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast expects AdapterShangJia to return JSONObject rows.
				JSONObject item = (JSONObject) parent.getItemAtPosition(position);
				startActivity(new Intent(CollectActivity.this, ShopDetail.class)
						.putExtra("data", item.toString()));
			}
		});
		lv_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// optString gives "" when a row has no "id".
				unFavorite(((JSONObject) parent.getItemAtPosition(position)).optString("id"));
				// Returning true consumes the long press, so the tap listener does not also open
				// the shop.
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on each return, since ShopDetail can change the favourites.
		load();
	}

	private void load() {
		Prompt.showLoading(this, "正在获取收藏...");
		new FindFavoritedShopBLL(this, queue).findFavoritedShop(new CallBack<JSONObject>() {
			@Override
			public void run(boolean isError, JSONObject t) {
				Prompt.hideLoading();
				// On error the previous adapter stays, so the list keeps its last rows.
				if (!isError) {
					lv_list.setAdapter(new AdapterShangJia(t.optJSONArray("list"),
							CollectActivity.this, queue));
				}
			}
		});
	}

	private void unFavorite(final String shopId) {
		// The request is sent only after 确定; 取消 has no listener and just closes the dialog.
		new AlertDialog.Builder(this).setMessage("确定取消收藏该店铺？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Prompt.showLoading(CollectActivity.this, "正在取消收藏...");
						new UnFavoriteBLL(CollectActivity.this, queue).unFavorite(
								new CallBack<JSONObject>() {
									@Override
									public void run(boolean isError, JSONObject t) {
										Prompt.hideLoading();
										if (!isError) {
											Prompt.showToast(CollectActivity.this, "已取消收藏");
											// Reloading fetches the list again rather than
											// removing the row locally.
											load();
										}
									}
								}, shopId);
					}
				}).setNegativeButton("取消", null).show();
	}
}
