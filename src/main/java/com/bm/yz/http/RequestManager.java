/*
 * Holds one process-wide Volley queue with a disk cache under the app's cache directory. init must
 * run before addRequest, which tags each request with the given object when it is not null
 * (HttpVolleyRequest passes its Context) before queuing it.
 */
package com.bm.yz.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * 请求队列
 */
public class RequestManager {

	private static RequestQueue mRequestQueue;

	public static void init(Context context) {
		mRequestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
		mRequestQueue.start();
	}

	public static void addRequest(Request<?> request, Object tag) {
		if (tag != null) {
			request.setTag(tag);
		}
		mRequestQueue.add(request);
	}
}
