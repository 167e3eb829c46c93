/*
 * Shows the user's online orders as a list that can be filtered by status; loading and paging are
 * left to LineConsumeService. After the views are bound, init registers this activity as the
 * service's view and asks for page 1 with no status filter. The service hands back its adapter
 * through setAdapter. Scroll events are passed on to the service so it can manage paging.
 */
package com.beltevan.yunhao.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.galtedex.R;
import com.galtedex.Util;
import com.galtedex.adapter.LineConsumeAdapter;
import com.galtedex.service.LineConsumeService;
import com.galtedex.service.LineConsumeView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_lineconsume)
public class LineConsumeActivity extends BaseActivity implements LineConsumeView,AbsListView.OnScrollListener{
	@Bean LineConsumeService service;
	@ViewById RadioGroup rg_check;
	@ViewById ListView lv_list;
	
	@AfterViews public void init(){
		Util.getInstance ().setHeadView (this, "线上消费");
		service.setIfe (this, queue);
		lv_list.setOnScrollListener (this);
		service.findPage (1, null, true);
	}
	
	@Click(R.id.ll_refreshBut) public void myClick(View view){
		service.findPage (1, null, true);
		// clearCheck only sends an unchecked event, which checkChange ignores, so the refresh
		// makes only the one unfiltered request above.
		rg_check.clearCheck ();
	}
	
	@CheckedChange({R.id.rb_notPayed,R.id.rb_notSend,R.id.rb_notSend,R.id.rb_sent,R.id.rb_received,R.id.rb_rejected})
	public void checkChange(CompoundButton button, boolean ischecked){
		if(ischecked){
			// A button id that matches no case leaves the status empty, and page 1 is still
			// reloaded.
			String status = "";
			switch (button.getId()) {
				case R.id.rb_notPayed:
					status = "NOT_PAYED";
					break;
				case R.id.rb_notSend:
					status = "ALL_PAYED";
					break;
				case R.id.rb_sent:
					status = "SENT";
					break;
				case R.id.rb_received:
					status = "RECEIVED";
					break;
				case R.id.rb_rejected:
					status = "REJECTED";
					break;
			}
			service.findPage (1, status, true);
		}
	}
	
	@Override
	public void setAdapter(LineConsumeAdapter adapter) {
		lv_list.setAdapter (adapter);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		service.ScrollStateChanged (scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		service.scroll (firstVisibleItem, visibleItemCount);
	}
	
	/**
	 * Runs for request code 1; a result code of 1 from the launched screen reloads page 1 with no
	 * filter.
	 */
	@OnActivityResult(1) public void onResult(int result){
		if(result == 1){
			service.findPage (1, null, true);
		}
	}
}
