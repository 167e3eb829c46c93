/*
 * Shows appointment records in a paged list whose loading is handled by an injected service. The
 * activity acts as the service's view: it receives the adapter through setAdapter and forwards
 * scroll events so the service can page. Each status radio button maps to a server status string
 * and reloads page 1. The tv_no click reloads with "no" and clears the radio selection. A payment
 * result of 1 reloads page 1 with a null type, and a comment result of 1 shows a toast.
 */
package com.beltevan.yunhao.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.beltevan.Prompt;
import com.galtedex.R;
import com.galtedex.Util;
import com.galtedex.adapter.LineConsumeAdapter;
import com.galtedex.service.AppointmentService;
import com.galtedex.service.AppointmentView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_appointment)
public class AppointmentActivity extends BaseActivity implements AppointmentView, OnScrollListener {
	@ViewById
	RadioGroup rg_check;
	@ViewById
	ListView lv_list;
	@Bean
	AppointmentService service;

	@AfterViews
	public void init() {
		Util.getInstance().setHeadView(this, "预约记录");
		lv_list.setOnScrollListener(this);
		// Passes the queue made in BaseActivity.onCreate, which is stopped when this activity is
		// destroyed.
		service.init(this, queue);
	}

	@Click(R.id.tv_no)
	public void myClick(View view) {
		service.findPage(1, "no", true);
		// Clearing only fires unchecked events, which the change handler ignores, so no second
		// request is sent.
		rg_check.clearCheck();
	}

	@CheckedChange({ R.id.rb_notPayed, R.id.rb_payed, R.id.rb_complete, R.id.rb_backed })
	public void checkChange(CompoundButton button, boolean isChecked) {
		// Switching buttons also fires for the button being unchecked; only the newly checked one
		// triggers a reload.
		if (isChecked) {
			String type = "";
			switch (button.getId()) {
			case R.id.rb_notPayed:
				type = "UNPAYED";
				break;
			case R.id.rb_payed:
				type = "PAYED";
				break;
			case R.id.rb_complete:
				type = "COMPLETED";
				break;
			case R.id.rb_backed:
				type = "REVERSEPAYED";
				break;
			}
			service.findPage(1, type, true);
		}
	}

	@OnActivityResult(2)
	public void commentResult(int resultCode) {
		if (resultCode == 1) {
			Prompt.showToast(this, "评论成功");
		}
	}
	
	@OnActivityResult(1)
	public void payResult(int resultCode) {
		if (resultCode == 1) {
			service.findPage(1, null, true);
		}
	}

	@Override
	public void setAdapter(LineConsumeAdapter adapter) {
		lv_list.setAdapter(adapter);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		service.ScrollStateChanged(scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		service.scroll(firstVisibleItem, visibleItemCount);
	}
}
