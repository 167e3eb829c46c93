/*
 * Shows a shop's employees and their works, switching between a list and a grid with two radio
 * buttons. The views and the ShopEmployeeService bean are injected by AndroidAnnotations. The
 * service loads the data and hands ready adapters back through setEmployeeList and
 * setWorksAdapter. Item clicks and grid scroll events are passed to it as positions, so it owns
 * all data and paging.
 */
package com.beltevan.yunhao.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;

import com.galtedex.R;
import com.galtedex.adapter.EmployeeAdapter;
import com.galtedex.adapter.EmployeeGridAdapter;
import com.galtedex.service.ShopEmployeeService;
import com.galtedex.service.ShopEmployeeView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_shopemployee)
public class ShopEmployeeActivity extends BaseActivity implements ShopEmployeeView,AbsListView.OnScrollListener{

	@ViewById
	ListView lv_employee;
	@ViewById
	GridView gv_works;

	@Bean
	ShopEmployeeService service;

	@AfterViews
	public void init() {
		service.init(this,queue);
		// Only the works grid gets a scroll listener, so scroll-driven loading applies to works
		// alone.
		gv_works.setOnScrollListener(this);
	}

	@Click(R.id.bt_left)
	public void myClick(View v) {
		switch (v.getId()) {
		case R.id.bt_left:
			finish();
			break;

		default:
			break;
		}

	}

	@CheckedChange({ R.id.rb_employee, R.id.rb_works })
	void checkChange(CompoundButton buttonView, boolean isChecked) {
		// Unchecked events are skipped, so each switch is handled once, by the button that became
		// checked.
		if (isChecked) {
			if (buttonView.getId() == R.id.rb_employee) {

				lv_employee.setVisibility(View.VISIBLE);
				gv_works.setVisibility(View.GONE);
			} else {
				gv_works.setVisibility(View.VISIBLE);
				lv_employee.setVisibility(View.GONE);

				// The service is told each time the works grid becomes visible.
				service.visibleWorks();
			}
		}

	}

	@Override
	public void setEmployeeList(EmployeeAdapter adapter) {
		lv_employee.setAdapter(adapter);

	}

	@Override
	public void setWorksAdapter(EmployeeGridAdapter worksAdapter) {
		gv_works.setAdapter(worksAdapter);
	}

	@ItemClick(R.id.lv_employee)
	public void employeeClicked(int position) {
		service.employeeDetail(position);
	}
	/**
	 * With no id given, AndroidAnnotations binds this method to gv_works by its name.
	 */
	@ItemClick
	public void gv_worksItemClicked(int position){
		service.worksDetail(position);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		service.worksScrollChanged(scrollState);
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		service.worksScroll(firstVisibleItem,visibleItemCount);
		
	}

}
