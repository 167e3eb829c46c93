/*
 * Wraps the adapter given to setAdapter in HeaderAdapter when addHeaderView was called first, so
 * the header must be added before the adapter. HeaderAdapter puts the header frame in cell 0,
 * blank spacers of the header's height in the rest of the first row, and shifts every inner
 * position by headerCells(). It forwards the inner adapter's change notifications so the grid
 * refreshes.
 */
package com.galtedex;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView with one header row: the header spans the whole width and takes the first
 * numColumns positions, so the first item is at position numColumns.
 */
public class HeaderGridView extends GridView {
	private int columns;
	private View header;

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		columns = numColumns;
	}

	public void addHeaderView(View v) {
		header = v;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(header == null ? adapter : new HeaderAdapter(adapter));
	}

	private int headerCells() {
		// With 3 columns the count is the inner count plus 3, and inner item 0 sits at position 3.
		// A column count of 0 or below, such as AUTO_FIT (-1), falls back to a single header cell.
		return columns > 0 ? columns : 1;
	}

	private class HeaderAdapter extends BaseAdapter {
		private final ListAdapter inner;
		private final FrameLayout headerFrame;

		HeaderAdapter(ListAdapter inner) {
			this.inner = inner;
			headerFrame = new FrameLayout(getContext()) {
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					// Forces the frame to the grid's width minus padding, so the header spans
					// every column although the grid lays it out as one cell.
					int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
							- HeaderGridView.this.getPaddingRight();
					super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
				}
			};
			// A view can have only one parent, so the header is detached before being placed in
			// this frame, for example when setAdapter runs again.
			if (header.getParent() != null) {
				((ViewGroup) header.getParent()).removeView(header);
			}
			headerFrame.addView(header);
			inner.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return inner.getCount() + headerCells();
		}

		@Override
		public Object getItem(int position) {
			return position < headerCells() ? null : inner.getItem(position - headerCells());
		}

		@Override
		public long getItemId(int position) {
			return position < headerCells() ? -1 : inner.getItemId(position - headerCells());
		}

		@Override
		public boolean hasStableIds() {
			return inner.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return position >= headerCells() && inner.isEnabled(position - headerCells());
		}

		@Override
		public int getViewTypeCount() {
			return inner.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			// IGNORE keeps the header frame and spacers out of view recycling, so they are never
			// passed to the inner adapter as convertView.
			return position < headerCells() ? ITEM_VIEW_TYPE_IGNORE : inner.getItemViewType(position - headerCells());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == 0) {
				return headerFrame;
			}
			if (position < headerCells()) {
				// fills the rest of the header row, as tall as the header
				return new View(getContext()) {
					@Override
					protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
						setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), headerFrame.getMeasuredHeight());
					}
				};
			}
			return inner.getView(position - headerCells(), convertView, parent);
		}
	}
}
