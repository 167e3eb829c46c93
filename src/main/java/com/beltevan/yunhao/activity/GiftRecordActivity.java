/*
 * Shows the user's envelope record in an expandable list. init shows a loading prompt, sets the
 * title and starts GiftService with this activity as its view. The service then delivers the
 * adapter through setAdapter.
 */
package com.beltevan.yunhao.activity;

import android.widget.ExpandableListView;

import com.beltevan.Prompt;
import com.galtedex.R;
import com.galtedex.Util;
import com.galtedex.adapter.GiftAdapter;
import com.galtedex.service.GiftService;
import com.galtedex.service.GiftView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_gift_record)
public class GiftRecordActivity extends BaseActivity implements GiftView {

	@ViewById
	ExpandableListView listView;

	@Bean
	GiftService service;

	@AfterViews
	public void init() {
		Prompt.showLoading(this, "正在获取数据");

		Util.getInstance().setHeadView(this, "红包记录");
		service.init(this);
	}

	@Override
	public void setAdapter(GiftAdapter adapter) {
		listView.setAdapter(adapter);
		// A single group is expanded at once; with several groups, all start collapsed.
		if (adapter.getGroupCount() == 1) {
			listView.expandGroup(0);
		}
	}

}
