/*
 * Lazily creates one process-wide URL-to-bitmap cache that Volley's ImageLoader checks before
 * fetching and fills after decoding.
 */
package com.beltevan;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.ImageLoader;

/**
 * One in-memory bitmap cache (8 MB) shared by every ImageLoader.
 */
public class LruImageCache implements ImageLoader.ImageCache {
	private static LruImageCache instance;
	/**
	 * sizeOf makes the limit count bytes: 8 * 1024 * 1024 = 8,388,608, so two 1000×1000 ARGB_8888
	 * bitmaps (4,000,000 bytes each) fit and a third evicts the least recently used.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public static ImageLoader.ImageCache instance() {
		if (instance == null) {
			instance = new LruImageCache();
		}
		return instance;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
