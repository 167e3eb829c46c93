/*
 * Shows gift records grouped by organisation in an expandable list. Each group is a JSON object
 * with an orgName and a list array whose objects are the child rows. Group rows show the name and
 * an open or closed arrow. Child rows show either custom content or a target name, plus the
 * creation time. A single Viewhold class serves both row kinds, and each row fills only the fields
 * of its own layout.
 */
package com.galtedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtedex.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftAdapter extends BaseExpandableListAdapter {

private Context context;
/**
 * One formatter is shared by all child rows and shows times to the minute.
 */
private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");
JSONArray group;
	public GiftAdapter(Context context,JSONArray group) {
		super();
		this.context = context;
		this.group = group;
	}
	//获得父项的数量
	@Override
	public int getGroupCount() {
		return group==null?0:group.length();
	}
	//获得某个父项的子项数目
	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group must have a list array, and its length is the child count.
		return getGroup(groupPosition).optJSONArray("list").length();
	}
	//获得某个父项
	@Override
	public JSONObject getGroup(int groupPosition) {
		return group.optJSONObject(groupPosition);
	}
	//获得某个父项的某个子项
	@Override
	public JSONObject getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).optJSONArray("list").optJSONObject(childPosition);
	}
	//获得父项的id
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	//获得某个父项的某个子项id
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	@Override
	public boolean hasStableIds() {
		return false;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	//对父项进行绑定
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		Viewhold hold ;
		if(null==convertView){
			hold= new Viewhold();
		    convertView = LayoutInflater.from(context).inflate(R.layout.group_head, null);
		    hold.tv_title= (TextView) convertView.findViewById(R.id.tv_title);
		    hold.iv_image=(ImageView) convertView.findViewById(R.id.iv_image);
		    convertView.setTag(hold);
		}else{
			hold=(Viewhold)convertView.getTag();
		}
		hold.tv_title.setText(getGroup(groupPosition).optString("orgName"));
		// The arrow is set in both states, because a recycled group row keeps whatever image it
		// had last.
		if (isExpanded){//true is Expanded or false is not isExpanded
			hold.iv_image.setImageResource(R.drawable.expandablelistview_open);
		}else{
			hold.iv_image.setImageResource(R.drawable.expandablelistview_close);
		}
		return convertView;
	}
	//对子项进行绑定
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isExpanded, View convertView, ViewGroup parent) {
		Viewhold hold;
		if(null==convertView){
			hold=new Viewhold();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_gift_record_child,
					null);
			hold.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			hold.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(hold);
		}else{
			hold=(Viewhold)convertView.getTag();
		}
		JSONObject obj=getChild(groupPosition, childPosition);
		// Items of type SELF_DEFINED show their own content text; every other type, including a
		// missing type, shows targetName.
		if(obj.optString("type").equals("SELF_DEFINED")){
			hold.tv_name.setText(obj.optString("content"));
		}else{
			hold.tv_name.setText(obj.optString("targetName"));
		}
		
		// createTime is read as epoch milliseconds; a missing value gives 0, the start of the
		// epoch in local time.
		hold.tv_time.setText(dateFormat.format(new Date(obj.optLong("createTime"))));
		return convertView;
	}
	
	/**
	 * Holder for both row kinds: group rows fill tv_title and iv_image, and child rows fill
	 * tv_name and tv_time.
	 */
	class Viewhold{
		TextView tv_title,tv_name,tv_time;
		ImageView iv_image;
	}
}
