/*
 * Shows recharge records grouped by shop in an expandable list. init keeps only the logged-in
 * user's shops whose mobilePhone equals the user's phone number, and sizes child to match. A null
 * slot in child means that shop's records are not loaded yet. Opening a group the first time calls
 * expand, which posts the shopId to the recharge-record URL. CZJLHandler then stores the returned
 * list in the group's slot and only afterwards expands the group, so the adapter reads children
 * only after they exist.
 */
package com.beltevan.yunhao.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevan.DemoApplication;
import com.beltevan.Prompt;
import com.beltevan.bll.Constants;
import com.beltevan.yunhao.social.ResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galtedex.HttpclientUtil;
import com.galtedex.R;
import com.galtedex.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class CZJLActivity extends BaseActivity implements ExpandableListView.OnGroupClickListener {
    ExpandableListView listview;
    /**
     * Shops shown as groups; index i here matches slot i of child.
     */
    JSONArray group = new JSONArray();
    /**
     * One records array per group, filled lazily by CZJLHandler.
     */
    JSONArray[] child;
    private SimpleDateFormat simple = new SimpleDateFormat("yyyy年MM月dd日");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myexpense);
        init();
    }

    private void init() {
        Util.getInstance().setHeadView(this, "充值记录");
        JSONArray array = DemoApplication.loginUser.getShops();
        for (int i = 0; i < array.length(); i++) {
            if (array.optJSONObject(i).optString("mobilePhone").equals(DemoApplication.loginUser.getPhoneNo()))
                group.put(array.optJSONObject(i));
        }
        // Sized after filtering, so every group index has a slot, each null at first.
        child = new JSONArray[group.length()];
        listview = (ExpandableListView) findViewById(R.id.listView);
        listview.setOnGroupClickListener(this);

        listview.setAdapter(new ContactsInfoAdapter());
        // With a single shop, its records load straight away instead of waiting for a tap.
        if (group.length() == 1) {
            expand(0);
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // 首次展开时先加载数据，加载完成后再展开
        boolean b = parent.isGroupExpanded(groupPosition);
        // Returning true consumes the tap, so the list does not open the group before its data
        // exists; CZJLHandler expands it when the reply arrives. A loaded or already open group
        // returns false, and the list toggles it itself; e.g. a second tap on an open group
        // collapses it without a new request.
        if (!b && child[groupPosition] == null) {
            b = true;
            expand(groupPosition);
        } else {
            b = false;
        }
        return b;
    }

    private void expand(int groupPosition) {
        Prompt.showLoading(this, "正在加载充值信息");
        RequestParams params = new RequestParams();
        // The group's shopId selects whose records the server returns.
        params.put("shopId", group.optJSONObject(groupPosition).optString("shopId"));
        // The handler carries the group position, so the reply lands in the right slot even if
        // another group was requested meanwhile.
        HttpclientUtil.post(Constants.URL_RECHARGERECORD, params, new CZJLHandler(CZJLActivity.this, groupPosition));
    }

    private class ContactsInfoAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return group.length();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return child[groupPosition].length();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return group.optJSONObject(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return child[groupPosition].optJSONObject(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are just positions, which is why hasStableIds returns false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
            // Recycled group views carry their HoldView in the tag, so findViewById runs only when
            // a row is first inflated.
            HoldView holdview;
            if (view == null) {
                holdview = new HoldView();
                view = LayoutInflater.from(CZJLActivity.this).inflate(R.layout.group_head, null);
                holdview.tv_title = (TextView) view.findViewById(R.id.tv_title);
                holdview.iv_image = (ImageView) view.findViewById(R.id.iv_image);
                view.setTag(holdview);
            } else {
                holdview = (HoldView) view.getTag();
            }
            holdview.tv_title.setText(group.optJSONObject(groupPosition).optString("shopName"));

            // The arrow icon is reset each time the view is bound, since a recycled view may come
            // from a group in the other state.
            if (isExpanded)
                holdview.iv_image.setImageResource(R.drawable.expandablelistview_open);
            else
                holdview.iv_image.setImageResource(R.drawable.expandablelistview_close);

            return view;
        }

        /**
         * Holder shared by group and child rows. A group row fills only tv_title and iv_image; a
         * child row fills only the six record fields.
         */
        class HoldView {
            TextView tv_title, tv_rechargeOfMemberCash, tv_rechargeOfMemberBonus, tv_balanceOfMemberBonusAfter, tv_balanceOfMemberCashAfter, tv_createTime, tv_creatorName;
            ImageView iv_image;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
            HoldView holdview;
            if (view == null) {
                holdview = new HoldView();
                view = getLayoutInflater().inflate(R.layout.item_czjl, null);
                holdview.tv_rechargeOfMemberCash = (TextView) view.findViewById(R.id.tv_rechargeOfMemberCash);
                holdview.tv_rechargeOfMemberBonus = (TextView) view.findViewById(R.id.tv_rechargeOfMemberBonus);
                holdview.tv_balanceOfMemberBonusAfter = (TextView) view.findViewById(R.id.tv_balanceOfMemberBonusAfter);
                holdview.tv_balanceOfMemberCashAfter = (TextView) view.findViewById(R.id.tv_balanceOfMemberCashAfter);
                holdview.tv_createTime = (TextView) view.findViewById(R.id.tv_createTime);
                holdview.tv_creatorName = (TextView) view.findViewById(R.id.tv_creatorName);
                view.setTag(holdview);
            } else {
                holdview = (HoldView) view.getTag();
            }
            JSONObject obj = child[groupPosition].optJSONObject(childPosition);
            holdview.tv_rechargeOfMemberCash.setText(obj.optString("rechargeOfMemberCash"));
            holdview.tv_rechargeOfMemberBonus.setText(obj.optString("rechargeOfMemberBonus"));
            holdview.tv_balanceOfMemberBonusAfter.setText(obj.optString("balanceOfMemberBonusAfter"));
            holdview.tv_balanceOfMemberCashAfter.setText(obj.optString("balanceOfMemberCashAfter"));
            // createTime is read as epoch milliseconds and shown as year, month and day; a missing
            // value reads as 0 and formats as the epoch date.
            holdview.tv_createTime.setText(simple.format(new Date(obj.optLong("createTime"))));
            holdview.tv_creatorName.setText(obj.optString("creatorName"));
            // A recycled row that was a last one gets item_czjl's 10 dp back.
            if (isLastChild) {
                // The last record in a group gets 5 dp on every side and other rows get 10 dp.
                // Padding is set in both branches on every bind, because a recycled view may have
                // either.
                int padding = Util.getInstance().dip2px(CZJLActivity.this, 5);
                view.setPadding(padding, padding, padding, padding);
            } else {
                int padding = Util.getInstance().dip2px(CZJLActivity.this, 10);
                view.setPadding(padding, padding, padding, padding);
            }
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    private class CZJLHandler extends ResponseHandler {

        private int position;

        public CZJLHandler(Context context, int position) {
            super(context);
            this.position = position;
        }

        @Override
        public void successMethod(JSONObject jsonObject) {
            // Stores the records before expandGroup, because expanding makes the list ask the
            // adapter for this slot's children.
            child[position] = jsonObject.optJSONArray("list");
            listview.expandGroup(position);
        }

    }

}
