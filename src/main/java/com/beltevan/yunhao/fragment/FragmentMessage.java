/*
 * Shows a paged list of the user's messages in a swipeable ListView and loads the next page when
 * the list comes to rest at its end. onCreateView calls refresh, which resets the page counter and
 * fetches page 1 through MessageListBLL. The callback either replaces userInfo and builds a new
 * Adapter (page 1) or appends to userInfo and notifies the adapter. The click listener, the
 * adapter and the delete handler all read userInfo by position, so it must stay in step with what
 * the adapter reports. Swiping a row shows a delete icon; its click posts the message id, and on
 * success that position is removed from userInfo.
 */
package com.beltevan.yunhao.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Volley;
import com.beltevan.CallBack;
import com.beltevan.Prompt;
import com.beltevan.Time;
import com.beltevan.bll.Constants;
import com.beltevan.bll.MessageListBLL;
import com.beltevan.yunhao.social.JPushOpenNotification;
import com.beltevan.yunhao.social.ResponseHandler;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.daimajia.swipe.util.Attributes;
import com.loopj.android.http.RequestParams;
import com.galtedex.HttpclientUtil;
import com.galtedex.PushType;
import com.galtedex.R;
import com.galtedex.Util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentMessage extends BaseFragment {
    RequestQueue queue;
    private Adapter adapter;
    /**
     * One past the index of the last visible row, written by onScroll; for example, first visible
     * row 5 with 8 rows on screen gives 13.
     */
    int lastVisibleIndex;
    int userPageIndex = 0; // 用户当前页面
    /**
     * Loaded message objects in display order, replaced whole on page 1 and appended to on later
     * pages.
     */
    JSONArray userInfo = new JSONArray();
    ListView listView;
    View view;
    private TextView tv_title;
    /**
     * Total reported by the server's pager with page 1; paging stops once lastVisibleIndex reaches
     * it.
     */
    private int totalSize;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This queue belongs to this view and is stopped in onDestroyView.
        queue = Volley.newRequestQueue(getActivity());

        view = inflater.inflate(R.layout.fragment_messagecenter, null);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(itemClickListener);
        // 滚动到底部时加载下一页
        listView.setOnScrollListener(new ScollListener());
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        Util.getInstance().setTitle("消息中心", tv_title);
        // The first page is requested as soon as the view exists, so the adapter is set only once
        // that response arrives.
        refresh();
        return view;
    }

    @Override
    public void onDestroyView() {
        queue.stop();
        super.onDestroyView();
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list position is used directly as the index into userInfo, since no header rows
            // are added.
            JSONObject obj = userInfo.optJSONObject(position);
            startActivity(JPushOpenNotification.getIntent(getActivity(), obj));
        }
    };

    /**
     * The page number goes up before the request, so it names the page being fetched; after
     * refresh sets it to 0, page 1 is requested.
     */
    protected void updateUserInfo() {
        Prompt.showLoading(getActivity(), "正在获取用户消息...");
        userPageIndex++;
        MessageListBLL bll = new MessageListBLL(getActivity(), queue);
        bll.messageList(new CallBack<JSONObject>() {

            @Override
            public void run(boolean isError, JSONObject t) {
                if (!isError) {
                    JSONArray result = t.optJSONArray("list");

                    // Page 1 replaces the data and creates a fresh adapter, so a refresh also
                    // drops earlier rows and any open swipe state.
                    if (userPageIndex == 1) {
                        userInfo = result;
                        adapter = new Adapter();
                        listView.setAdapter(adapter);
                        // Single mode lets only one row's swipe layout be open at a time.
                        adapter.setMode(Attributes.Mode.Single);
                        JSONObject pager = t.optJSONObject("pager");
                        // totalSize is taken only from page 1 and is not updated by later pages or
                        // by deletes.
                        totalSize = pager.optInt("total");
                    } else {
                        // Later pages are appended one object at a time to the existing array,
                        // which keeps earlier rows and their indexes unchanged.
                        for (int i = 0; i < result.length(); i++) {
                            userInfo.put(result.optJSONObject(i));
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // The page is asked for again on the next scroll to the end.
                    userPageIndex--;
                }
                // The loading prompt is hidden on both success and error.
                Prompt.hideLoading();
            }
        }, userPageIndex);
    }

    public void refresh() {
        userPageIndex = 0;
        updateUserInfo();
    }

    class ScollListener implements  AbsListView.OnScrollListener {
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // No adapter is set until a first page has come.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && adapter != null
                    && lastVisibleIndex == adapter.getCount()) {
                // If every row the server counted is already shown, no further request is made;
                // for example, totalSize 20 with lastVisibleIndex 20 returns here.
                if (lastVisibleIndex == totalSize) {
                    return;
                }
                updateUserInfo();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            lastVisibleIndex = firstVisibleItem + visibleItemCount;
        }
    }

    /**
     * Binds userInfo rows to swipeable item views; BaseSwipeAdapter calls generateView to build a
     * row and fillValues to bind data to it.
     */
    private class Adapter extends BaseSwipeAdapter {

        @Override
        public int getSwipeLayoutResourceId(int i) {
            return R.id.swipe;
        }

        public View generateView(int i, ViewGroup viewGroup) {
            ViewHolder holder = new ViewHolder();
            // Child views are looked up once and stored in the tag, so fillValues can rebind a
            // reused row without searching again.
            View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_message, null);
            holder.title = (TextView) convertView.findViewById(R.id.message);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
            holder.position = (TextView) convertView.findViewById(R.id.position);
            convertView.setTag(holder);// 绑定ViewHolder对象
            return convertView;
        }

        public void fillValues(int i, View view) {
            JSONObject item = userInfo.optJSONObject(i);
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.position.setText("" + i);
            holder.title.setText(Util.getInstance().ToDBC(item.optString("contentDisplay")));
            holder.image.setImageResource(getImage(item.optString("type")));

            // A new listener on each bind captures the current id and index, so a reused view
            // deletes the row it now shows.
            holder.iv_delete.setOnClickListener(new DeleteItem(item.optString("id"), i));
            // When createYmd is "0", a fixed time text is shown instead of formatting createTime.
            if (item.optString("createYmd").equals("0")) {
                holder.time.setText("1970-1-1 07:00");
            } else {
                holder.time.setText(Time.getSecondTime(item.optLong("createTime")));
            }
        }


        @Override
        public int getCount() {
            return userInfo.length();
        }

        @Override
        public Object getItem(int position) {
            return userInfo.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Activity and ware types share one icon and consume has its own; every other type,
         * including an empty one, gets the default message icon.
         */
        private int getImage(String type) {
            if (type.equals(PushType.ACTIVITY.getValue()) || type.equals(PushType.WARE.getValue())) {
                return R.drawable.message_activity;
            } else if (type.equals(PushType.CONSUME.getValue())) {
                return R.drawable.mine_consume;
            } else {
                return R.drawable.message;
            }
        }

        class ViewHolder {
            public TextView title;
            public TextView time;
            public ImageView image;
            public ImageView iv_delete;
            public TextView position;
        }

        private class DeleteItem implements View.OnClickListener {
            private String id;
            private int position;

            public DeleteItem(String id, int position) {
                this.id = id;
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                List<SwipeLayout> list = adapter.getOpenLayouts();
                for (SwipeLayout swipeLayout : list) {
                    adapter.closeAllExcept(swipeLayout);
                }
                Prompt.showLoading(getActivity(), "正在删除消息");
                RequestParams params = new RequestParams();
                params.put("id", id);
                // The row stays in the list until DeleteResponse reports success, which uses the
                // index captured when the row was bound.
                HttpclientUtil.post(Constants.URL_DELETEMESSAGE, params, new DeleteResponse(getActivity(), position));
            }
        }
    }

    /**
     * That stored position must still name the same row when success arrives, which holds only
     * while userInfo has not changed since the bind.
     */
    protected class DeleteResponse extends ResponseHandler {
        private int position;

        public DeleteResponse(Context context, int position) {
            super(context);
            this.position = position;
        }

        @Override
        public void successMethod(JSONObject jsonObject) {
            // The result of removeArray replaces userInfo, and the notify makes the list redraw so
            // rows after the removed one move up by one index.
            userInfo = Util.getInstance().removeArray(userInfo, position);
            adapter.notifyDataSetChanged();
            Prompt.showToast(getActivity(), "删除成功");
        }
    }
}
