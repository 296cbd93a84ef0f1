package com.evdelia.CRBT;

import android.app.Application;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The Application: holds the one Volley RequestQueue and the ImageLoader of the app.
 */
public class AppController extends Application {

	/** The server the app talks to; a run or a test points it elsewhere with -Dcrbt.server=... */
	public static final String DEFAULT_SERVER = "http://203.0.113.10:9878";

	private static AppController mInstance;

	private RequestQueue mRequestQueue;

	private ImageLoader mImageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public static synchronized AppController getInstance() {
		return mInstance;
	}

	/** The CAH's address, the one place the server setting is read. */
	public static String serverUrl() {
		return System.getProperty("crbt.server", DEFAULT_SERVER);
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	public ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
				private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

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
		return mImageLoader;
	}

	public <T> void addToRequestQueue(Request<T> req) {
		getRequestQueue().add(req);
	}
}
