// Stand-in for the Volley fork's com.android.volley.ImageLoader (not served by any registry): the served toolbox ImageLoader.
package com.android.volley;

public class ImageLoader extends com.android.volley.toolbox.ImageLoader {
	public ImageLoader(RequestQueue queue, ImageCache cache) {
		super(queue, cache);
	}

	public interface ImageCache extends com.android.volley.toolbox.ImageLoader.ImageCache {
	}
}
