/*
 * Holds one app-wide image loader, backed by the shared request queue and a 4 MiB memory cache of
 * bitmaps.
 */
package cn.dorrivex.wst.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.http.RequestManager;
import com.android.volley.toolbox.ImageLoader;

/**
 * 全局图片加载器：RequestManager 的请求队列加内存缓存
 */
public class ImageLoaderHelper {

	/**
	 * Null until init runs, so callers must run init before getInstance.
	 */
	private static ImageLoader imageLoader;

	public static void init(Context context) {
		// The cache size is counted in bytes, as sizeOf reports.
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Example: a 100x100 ARGB_8888 bitmap uses 400 × 100 = 40,000 bytes, so about 104
				// of them fit in the cache.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		imageLoader = new ImageLoader(RequestManager.getInstance().getRequestQueue(), new ImageLoader.ImageCache() {

			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public static ImageLoader getInstance() {
		// Every adapter that loads network images uses this one loader.
		return imageLoader;
	}
}
