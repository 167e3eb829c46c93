/*
 * Shows one grid cell per schedule slot and labels position n as hour n + 10, so the first cell
 * reads 10点. Slots with inUse true get the F2436A background, white text and the 可预约 label. Other
 * slots, including those with no flag, get a white background, grey time and the 被预约 label.
 */
package com.galtedex.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtedex.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleGridAdapter extends MyAdapter {

	public ScheduleGridAdapter(Activity activity, JSONArray array) {
		super(activity, array);
	}

	@Override
	protected View view(int position, View v, ViewGroup parent) {
		HoldView holdView;
		
		// Cells are recycled, so each of the two branches below sets every colour and text and no
		// stale state carries over.
		if(v==null){
			holdView=new HoldView();
			v=LayoutInflater.from(activity).inflate(R.layout.employee_schedule_item, null);
			holdView.tv_time=(TextView )v.findViewById(R.id.tv_time);
			holdView.tv_able=(TextView)v.findViewById(R.id.tv_able);
			
			v.setTag(holdView);
		}else {
			holdView=(HoldView)v.getTag();
		}
		
		JSONObject obj=getItem(position);
		
		if(obj.optBoolean("inUse", false)){
			v.setBackgroundResource(R.color.F2436A);
			holdView.tv_able.setText("可预约");
			holdView.tv_able.setTextColor(Color.parseColor("#ffffff"));
			holdView.tv_time.setTextColor(Color.parseColor("#ffffff"));
		}else {
			v.setBackgroundResource(R.color.white);
			holdView.tv_time.setTextColor(Color.parseColor("#B1B1B1"));
			holdView.tv_able.setTextColor(Color.parseColor("#FBD8E3"));
			holdView.tv_able.setText("被预约");
		}
		holdView.tv_time.setText(position+10+"点");
		return v;
	}
	
	private class HoldView{
		private TextView tv_time,tv_able;
	}

}
