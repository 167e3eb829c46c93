/*
 * Shows SortModel rows in city_item, with a letter header over the first row of each sort letter.
 * getPositionForSection finds that row, both for getView and for callers jumping to a letter. The
 * list should be sorted by letter, as PinyinComparator does; otherwise a letter whose rows are
 * split shows its header only once.
 */
package com.beltevan.sortlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtedex.R;

import java.util.List;

/**
 * City rows (layout city_item): the letter head "catalog" shows above the first row of each sort
 * letter, "title" holds the name.
 */
public class SortAdapter extends BaseAdapter {
	private List<SortModel> list;
	protected Context context;
	/**
	 * Protected so a subclass can swap the row layout, which must still contain catalog and title.
	 */
	protected int layout = R.layout.city_item;

	public SortAdapter(Context context, List<SortModel> list) {
		this.context = context;
		this.list = list;
	}

	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** First position whose sort letter is the given char, or -1. */
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			// This is a linear scan on the first char only, so each header check costs O(n) per
			// row, and an empty sort letter throws here.
			if (list.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		SortModel model = list.get(position);
		TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
		if (position == getPositionForSection(model.getSortLetters().charAt(0))) {
			catalog.setText(model.getSortLetters());
			catalog.setVisibility(View.VISIBLE);
		} else {
			catalog.setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.title)).setText(model.getName());
		return convertView;
	}
}
