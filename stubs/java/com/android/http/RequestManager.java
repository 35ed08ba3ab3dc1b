// Stand-in for the volley-manager RequestManager (com.android.http): a singleton holding the app's
// Volley RequestQueue, created once by init(Context).
package com.android.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager {

	private static final RequestManager INSTANCE = new RequestManager();

	private RequestQueue requestQueue;

	public static RequestManager getInstance() {
		return INSTANCE;
	}

	/** 创建 (并启动) 请求队列, 在 Application.onCreate 中调用 */
	public void init(Context context) {
		requestQueue = Volley.newRequestQueue(context);
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}
}
