/*
 * Shows the logged-in user's consumption records, grouped by shop, in an expandable list. init
 * keeps only the user's shops whose mobilePhone matches their phone number, and each one becomes a
 * group. A shop's records are fetched from the server only when its group is first opened. The
 * group index links three things: the group array, the child slot and the Response that fills that
 * slot. After the records are stored, the group is expanded programmatically, and the adapter then
 * reads them from child.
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

public class MyExpenseActivity extends BaseActivity implements ExpandableListView.OnGroupClickListener {
    
    private ExpandableListView listview;
    /**
     * One JSON shop object per list group, in the order the shops appear in the user's shop list.
     */
    JSONArray group = new JSONArray();
    /**
     * Consume records per group index, sized in init to match group; a slot stays null until that
     * shop's request succeeds.
     */
    JSONArray[] child;
    /**
     * Formats createTime as a Chinese year-month-day date in the device's default time zone.
     */
    private SimpleDateFormat simple = new SimpleDateFormat("yyyy年MM月dd日");
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myexpense);
        init();
    }
    
    private void init() {
        Util.getInstance().setHeadView(this, "我的消费");
        JSONArray array = DemoApplication.loginUser.getShops();
        // A shop is kept only when its mobilePhone string equals the user's phone number exactly,
        // so the list can end up with zero groups.
        for (int i = 0; i < array.length(); i++) {
            if (array.optJSONObject(i).optString("mobilePhone").equals(DemoApplication.loginUser.getPhoneNo())) {
                group.put(array.optJSONObject(i));
            }
        }
        // Allocated after filtering so every group index has a slot; the array is not resized
        // later.
        child = new JSONArray[group.length()];
        listview = (ExpandableListView) findViewById(R.id.listView);
        listview.setOnGroupClickListener(this);
        listview.setAdapter(new ContactsInfoAdapter());
        
        // With exactly one shop, its records are loaded straight away and the group opens without
        // a tap.
        if (group.length() == 1) {
            expand(0);
        }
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
            // Ids are just positions, which is why hasStableIds reports false.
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
            // Reuses the holder stored in the tag when the list hands back a recycled header,
            // instead of calling findViewById again.
            Viewhold hold = null;
            if (view == null) {
                hold = new Viewhold();
                view = LayoutInflater.from(MyExpenseActivity.this).inflate(R.layout.group_head, null);
                hold.tv_title = (TextView) view.findViewById(R.id.tv_title);
                hold.iv_image = (ImageView) view.findViewById(R.id.iv_image);
                view.setTag(hold);
            } else {
                hold = (Viewhold) view.getTag();
            }
            hold.tv_title.setText(group.optJSONObject(groupPosition).optString("shopName"));
            // The arrow icon follows the expanded state passed in, so it flips each time the group
            // toggles.
            if (isExpanded) {
                hold.iv_image.setImageResource(R.drawable.expandablelistview_open);
            } else {
                hold.iv_image.setImageResource(R.drawable.expandablelistview_close);
            }
            return view;
        }
        
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            Viewhold holder = null;
            if (convertView == null) {
                holder = new Viewhold();
                convertView = LayoutInflater.from(MyExpenseActivity.this).inflate(R.layout.item_myexpense, null);
                holder.tv_billNumber = (TextView) convertView.findViewById(R.id.tv_billNumber);
                holder.tv_employeeNames = (TextView) convertView.findViewById(R.id.tv_employeeNames);
                holder.tv_memberName = (TextView) convertView.findViewById(R.id.tv_memberName);
                holder.tv_cardNumber = (TextView) convertView.findViewById(R.id.tv_cardNumber);
                holder.tv_allCost = (TextView) convertView.findViewById(R.id.tv_allCost);
                holder.tv_totalCost = (TextView) convertView.findViewById(R.id.tv_totalCost);
                holder.tv_totalDiscount = (TextView) convertView.findViewById(R.id.tv_totalDiscount);
                holder.tv_billDate = (TextView) convertView.findViewById(R.id.tv_billDate);
                holder.tv_creatorName = (TextView) convertView.findViewById(R.id.tv_creatorName);
                holder.tv_summary = (TextView) convertView.findViewById(R.id.tv_summary);
                convertView.setTag(holder);
            } else {
                holder = (Viewhold) convertView.getTag();
            }
            // Reads the record for this row from the slot that Response filled for the group.
            JSONObject obj = child[groupPosition].optJSONObject(childPosition);
            if (obj != null) {
                holder.tv_billNumber.setText(obj.optString("billNumber"));
                holder.tv_employeeNames.setText(obj.optString("employeeNames"));
                holder.tv_memberName.setText(obj.optString("memberName"));
                holder.tv_cardNumber.setText(obj.optString("cardNumber"));
                holder.tv_allCost.setText(obj.optString("allCost"));
                holder.tv_totalCost.setText(obj.optString("totalCost"));
                holder.tv_totalDiscount.setText(obj.optString("totalDiscount"));
                // createTime is taken as milliseconds since the epoch; a missing value reads as 0
                // and shows the epoch date.
                holder.tv_billDate.setText(simple.format(new Date(obj.optLong("createTime"))));
                holder.tv_creatorName.setText(obj.optString("creatorName"));
                holder.tv_summary.setText(obj.optString("summary"));
            }
            
            // The last record of a shop gets 5 dp of padding, converted to pixels, on every side;
            // the others get item_myexpense's 10 dp back, as a recycled row may have been a last one.
            if (isLastChild) {
                int padding = Util.getInstance().dip2px(MyExpenseActivity.this, 5f);
                convertView.setPadding(padding, padding, padding, padding);
            } else {
                int padding = Util.getInstance().dip2px(MyExpenseActivity.this, 10f);
                convertView.setPadding(padding, padding, padding, padding);
            }
            
            return convertView;
        }
        
        
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
        
        /**
         * One holder type serves both row kinds: group rows set only tv_title and iv_image, and
         * record rows set only the record fields.
         */
        class Viewhold {
            TextView tv_title;
            ImageView iv_image;
            TextView tv_billNumber, tv_employeeNames, tv_memberName, tv_cardNumber, tv_allCost, tv_totalCost,
                     tv_totalDiscount, tv_billDate, tv_creatorName, tv_summary;
        }
        
        
    }
    
    @Override
    public boolean onGroupClick(ExpandableListView view, View v, int groupPosition, long id) {
        // 动态加载后台数据
        boolean shouldExpand = false;
        
        // On the first tap of a collapsed group with no loaded records, the click is consumed
        // (true) and loading starts. Every later tap returns false, so the list opens or closes
        // the group itself. For example, group 2 tapped once sends a request; tapped again after
        // it expands, it collapses normally.
        if (!view.isGroupExpanded(groupPosition)
                && child[groupPosition] == null) {
            expand(groupPosition);
            shouldExpand = true;
        }
        
        return shouldExpand;
    }
    
    private void expand(final int groupPosition) {
        // The loading prompt is shown here; hiding it is left to the response handler base class.
        Prompt.showLoading(this, "正在加载消费信息");
        RequestParams params = new RequestParams();
        // The request is keyed by the shop's shopId; the group index travels separately inside
        // Response.
        params.put("shopId", group.optJSONObject(groupPosition).optString("shopId"));
        HttpclientUtil.post(Constants.URL_CONSUMERECORD, params, new Response(this, groupPosition));
    }
    
    /**
     * Keeps the group index the request was made for, so the result lands in the matching child
     * slot.
     */
    private class Response extends ResponseHandler {
        
        private int position;
        
        public Response(Context context, int position) {
            super(context);
            this.position = position;
        }
        
        @Override
        public void successMethod(JSONObject jsonObject) {
            JSONArray array = jsonObject.optJSONArray("list");
            // Stored before expandGroup, because expanding makes the adapter read child[position]
            // at once.
            child[position] = array;
            listview.expandGroup(position);
        }
    }
}
