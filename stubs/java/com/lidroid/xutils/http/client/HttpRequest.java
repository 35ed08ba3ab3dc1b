// Stand-in for xUtils 2.x (com.lidroid.xutils): only the HttpRequest.HttpMethod enum.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		/**
		 * Only GET and POST; xUtils also has PUT, DELETE, HEAD and other methods.
		 */
		GET, POST
	}
}
