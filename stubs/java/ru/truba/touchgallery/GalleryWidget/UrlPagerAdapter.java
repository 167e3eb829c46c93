// Stand-in for TouchGallery's UrlPagerAdapter (not served by any registry): one Volley-loaded image per URL; shows the current page's number and description.
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import java.util.List;

/**
 * Unlike TouchGallery's adapter, which shows each URL in a zoomable touch view, this stub shows a
 * plain Volley image view with no zoom, and its image cache is always empty.
 */
public class UrlPagerAdapter extends PagerAdapter {
	private final Context context;
	private final List<String> urls;
	private final TextView position, description;
	private final String[] descriptions;
	private final ImageLoader loader;

	public UrlPagerAdapter(Context context, List<String> urls, TextView position, TextView description, String[] descriptions) {
		this.context = context;
		this.urls = urls;
		this.position = position;
		this.description = description;
		this.descriptions = descriptions;
		loader = new ImageLoader(Volley.newRequestQueue(context), new ImageLoader.ImageCache() {
			public Bitmap getBitmap(String url) {
				return null;
			}

			public void putBitmap(String url, Bitmap bitmap) {
			}
		});
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int i) {
		NetworkImageView image = new NetworkImageView(context);
		image.setImageUrl(urls.get(i), loader);
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int i, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int i, Object object) {
		position.setText(String.valueOf(i + 1));
		description.setText(descriptions != null && i < descriptions.length ? descriptions[i] : null);
	}
}
