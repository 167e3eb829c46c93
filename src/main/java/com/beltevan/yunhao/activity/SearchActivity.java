/*
 * Search entry screen with a local history of past keywords. The history is a JSON array of
 * {"key": ...} objects kept in the "lishi" preferences; it is loaded in onCreate, appended to by
 * swap and written back in onPause. The list shows the newest entry first, with a footer row that
 * clears the history. Pressing Enter, pressing the search button or tapping a history row all end
 * in swap, which records the keyword and opens SearchResultActivity.
 */
package com.beltevan.yunhao.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Volley;
import com.beltevan.JSON;
import com.beltevan.Prompt;
import com.galtedex.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
	EditText edit;
	SharedPreferences sp;
	JSONArray lishi;
	View view;
	ListView listView;
	/**
	 * getCount and getItem use the array's own order, while getView reverses it. For example, with
	 * 3 entries, row 0 shows index 2. Code that maps a row to an entry must mirror the index
	 * itself.
	 */
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int pos, View view, ViewGroup vg) {
			// newest entries are shown first
			JSONObject item = lishi.optJSONObject(lishi.length() - 1 - pos);

			if (view == null) {
				view = LayoutInflater.from(SearchActivity.this).inflate(
						android.R.layout.simple_list_item_1, null);
			}
			TextView text = (TextView) view.findViewById(android.R.id.text1);
			text.setText(item.optString("key"));
			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return lishi.optJSONObject(position);
		}

		@Override
		public int getCount() {
			return lishi.length();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		queue = Volley.newRequestQueue(this);
		setContentView(R.layout.activity_search);
		// The footer row that clears the history is built once. It is attached only when the
		// history is non-empty.
		view = LayoutInflater.from(this).inflate(
				android.R.layout.simple_list_item_1, null);
		((TextView) view.findViewById(android.R.id.text1)).setText("清除历史记录");

		findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		edit = (EditText) findViewById(R.id.edit);
		sp = getSharedPreferences("lishi", MODE_PRIVATE);
		// A missing preference falls back to an empty array.
		lishi = new JSON().parses(sp.getString("lishi", "[]"));
		edit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int key, KeyEvent event) {
				// The search fires on key release, so one Enter press triggers it once. Returning
				// false still lets the EditText handle the key.
				if (key == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					search();
				}
				return false;
			}
		});
		findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search();
			}
		});

		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// the footer row clears the history
				if (position == lishi.length()) {
					// Writes an empty array, reloads it, removes the tapped footer and re-sets the
					// adapter, so the list ends up empty.
					sp.edit().putString("lishi", "[]").commit();
					lishi = new JSON().parses(sp.getString("lishi", "[]"));
					listView.removeFooterView(view);
					listView.setAdapter(SearchActivity.this.adapter);
				} else {
					// getItemAtPosition goes through the unreversed getItem, so the index is
					// mirrored here to match getView. For example, with 3 entries, tapping row 0
					// reads index 2, the newest entry.
					JSONObject obj = (JSONObject) adapter
							.getItemAtPosition(lishi.length() - 1 - position);
					swap(obj.optString("key"));
				}
			}
		});
		// With an empty history neither the footer nor the adapter is set, so the list stays
		// blank.
		if (lishi.length() > 0) {
			listView.addFooterView(view);
			listView.setAdapter(adapter);
		}
	}

	@Override
	protected void onPause() {
		// The history is saved on every pause, so an entry appended by swap persists even though
		// swap finishes the activity right away.
		sp.edit().putString("lishi", lishi.toString()).commit();
		super.onPause();
	}

	public void swap(String key) {
		// The duplicate check searches the serialised array for the exact object text; for
		// example, key abc looks for {"key":"abc"}. A repeated keyword keeps its old position and
		// does not move to newest.
		if (lishi.toString().indexOf("{\"key\":" + JSONObject.quote(key) + "}") == -1) {
			JSONObject entry = new JSONObject();
			try {
				entry.put("key", key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			lishi.put(entry);
		}
		// Opens the results with the keyword and finishes, so going back from the results skips
		// this screen.
		startActivity(new Intent(this, SearchResultActivity.class).putExtra(
				"key", key));
		finish();
	}

	protected void search() {
		String key = edit.getText().toString();
		// Empty input only shows a toast. Whitespace is not trimmed, so a blank-looking keyword is
		// searched as typed.
		if (TextUtils.isEmpty(key)) {
			Prompt.showToast(this, "请输入搜索内容");
		} else {
			swap(key);
		}
	}
}
