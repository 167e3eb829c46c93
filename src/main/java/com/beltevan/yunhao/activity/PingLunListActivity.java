/*
 * Shows a paged list of comments for the item whose id comes in the intent, and loads one more
 * page each time the list comes to rest with its last row visible. Pages are fetched through
 * FindCommentBLL, appended to datas and drawn by the anonymous adapter, which uses one view holder
 * per row. pageIndex counts the pages requested and is stepped back when a request fails.
 */
package com.beltevan.yunhao.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevan.CallBack;
import com.beltevan.NavigationBar;
import com.beltevan.Prompt;
import com.beltevan.bll.FindCommentBLL;
import com.galtedex.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class PingLunListActivity extends BaseActivity {
	/**
	 * Only ever appended to and never cleared, so rows build up across pages.
	 */
	JSONArray datas = new JSONArray();
	BaseAdapter adapter = new BaseAdapter() {
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject data = datas.optJSONObject(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(PingLunListActivity.this)
						.inflate(R.layout.item_pinglun, null);
				holder.nick = (TextView) convertView.findViewById(R.id.nick);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.line = convertView.findViewById(R.id.line);
				// The divider line is hidden in every row.
				holder.line.setVisibility(View.INVISIBLE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String nick = data.optString("unionCardOwner");
			// An empty owner shows the layout's own text, also in a recycled row.
			if (!(nick.equals(""))) {
				holder.nick.setText(nick);
			} else {
				holder.nick.setText("匿名用户");
			}
			String time = data.optString("createYmd");
			// Splits createYmd into the first 4 characters, the next 2 and the rest, so 12345678
			// gives 1234-56-78; the value needs at least six characters.
			holder.time.setText(String.format("%1$s-%2$s-%3$s",
					time.substring(0, 4), time.substring(4, 6),
					time.substring(6, time.length())));
			holder.content.setText(data.optString("content"));
			return convertView;
		}

		public long getItemId(int position) {
			return position;
		}

		public Object getItem(int position) {
			return datas.optJSONObject(position);
		}

		public int getCount() {
			return datas.length();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pinlunlist);
		init();
	}

	NavigationBar bar;
	String id;

	void init() {
		bar = ((NavigationBar) findViewById(R.id.navigationBar)).init();
		bar.setTitle("评论列表");
		bar.setLeftButton("", true, new NavigationBar.ClickListener() {
			@Override
			public void click() {
				finish();
			}
		});
		id = getIntent().getStringExtra("id");
		list = (ListView) findViewById(R.id.listView);
		list.setAdapter(adapter);
		list.setOnScrollListener(new ScollListener());
		updateData();
	}

	void updateData() {
		// Incremented before the request, so the first call asks for page 1.
		pageIndex++;
		Prompt.showLoading(this);
		FindCommentBLL bll = new FindCommentBLL(this, queue);
		bll.findCommentByWareId(new CallBack<JSONObject>() {
			@Override
			public void run(boolean isError, JSONObject t) {
				// On error nothing is appended, and the page is asked for again on the next scroll
				// to the end.
				if (!isError) {
					JSONArray array = t.optJSONArray("list");
					for (int i = 0; i < array.length(); i++) {
						datas.put(array.optJSONObject(i));
						adapter.notifyDataSetChanged();
					}
				} else {
					pageIndex--;
				}
				Prompt.hideLoading();
			}
		}, "", id, pageIndex);
	}

	/**
	 * pageIndex starts at 0, and lastVisibleIndex is one past the last visible row as set by
	 * onScroll.
	 */
	int pageIndex, lastVisibleIndex;

	static class ViewHolder {
		public TextView nick, time, content;
		public View line;
	}

	ListView list;

	class ScollListener implements AbsListView.OnScrollListener {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Equality means the last loaded row is on screen; for example, rows 10 to 19 visible
			// with 20 loaded gives 20 == 20.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& lastVisibleIndex == adapter.getCount()) {
				updateData();
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			lastVisibleIndex = firstVisibleItem + visibleItemCount;
		}
	}
}
