// Stand-in for xUtils 2.x (com.lidroid.xutils): HttpException, a failed request (I/O error or non-2xx status).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	/**
	 * The HTTP status stays only in the message text; xUtils also keeps it as the exception code.
	 */
	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
