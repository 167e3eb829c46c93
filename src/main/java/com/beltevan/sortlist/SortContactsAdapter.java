/*
 * Extends SortAdapter with the contacts_item layout and loads each row's image from its imagePath
 * through Volley, showing gelogo until it arrives.
 */
package com.beltevan.sortlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.ImageLoader;
import com.android.volley.NetworkImageView;
import com.android.volley.RequestQueue;
import com.beltevan.LruImageCache;
import com.galtedex.R;

import java.util.List;

/**
 * Contact rows (layout contacts_item): the rows of SortAdapter, with "img" loading the avatar.
 */
public class SortContactsAdapter extends SortAdapter {
	private RequestQueue queue;

	public SortContactsAdapter(Context context, List<SortModel> list, RequestQueue queue) {
		super(context, list);
		this.queue = queue;
		// Set after super() so the inherited getView inflates this layout.
		layout = R.layout.contacts_item;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		NetworkImageView img = (NetworkImageView) convertView.findViewById(R.id.img);
		img.setDefaultImageResId(R.drawable.gelogo);
		// Each row gets a new ImageLoader, but all of them share LruImageCache's single bitmap
		// cache, so a scrolled-back image is served from memory while it stays cached.
		img.setImageUrl(((SortModel) getItem(position)).getImagePath(), new ImageLoader(queue, LruImageCache.instance()));
		return convertView;
	}
}
