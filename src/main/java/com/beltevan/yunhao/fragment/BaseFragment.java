package com.beltevan.yunhao.fragment;

import android.support.v4.app.Fragment;

/**
 * A tab fragment that remembers the id of the button that shows it.
 */
public class BaseFragment extends Fragment {
	private int clickId;

	public void setClickId(int clickId) {
		this.clickId = clickId;
	}

	public int getClickId() {
		return clickId;
	}
}
