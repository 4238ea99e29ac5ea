/*
 * Lazily creates a single Volley queue backed by a disk cache in the app's cache directory, starts
 * it, and hands it out. Each request sent through addToRequestQueue shares this one queue and
 * cache.
 */
package com.galberia.core;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/** The one Volley queue every request of the app goes through. */
public class ApiClient {
	private static ApiClient instance;
	private final RequestQueue requestQueue;

	private ApiClient(RequestQueue requestQueue) {
		this.requestQueue = requestQueue;
	}

	/**
	 * The method is synchronized so two threads calling first at the same time cannot build two
	 * queues. It relies on AppSession already existing for the cache directory.
	 */
	public static synchronized ApiClient getInstance() {
		if (instance == null) {
			RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(AppSession.getInstance().getCacheDir(), "volley")),
					new BasicNetwork(new HurlStack()));
			// A queue does not dispatch requests until it is started, so it is started once here.
			queue.start();
			instance = new ApiClient(queue);
		}
		return instance;
	}

	public static RequestQueue getRequestQueue() {
		return getInstance().requestQueue;
	}

	public <T> Request<T> addToRequestQueue(Request<T> request) {
		return requestQueue.add(request);
	}

	/** The queue's cache of answers. */
	public Cache getCache() {
		return requestQueue.getCache();
	}
}
