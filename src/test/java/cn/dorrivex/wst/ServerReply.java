/*
 * Records a request's outcome in public fields and sets done last, so a test waiting on done
 * through await sees data, code and message already written.
 */
package cn.dorrivex.wst;

import cn.dorrivex.wst.helper.HttpHelper;

/**
 * Keeps what a request's callback received: Data and Message on success, Code and Message on
 * failure (code stays 0 on success).
 */
public class ServerReply<T> extends HttpHelper.CallBack<T> {

	public boolean done;
	public T data;
	public int code;
	public String message;

	@Override
	public void onSuccess(T data, String message) {
		this.data = data;
		this.message = message;
		done = true;
	}

	@Override
	public void onFailure(int code, String message) {
		this.code = code;
		this.message = message;
		done = true;
	}

	/** Waits for the reply, idling the main looper. */
	public ServerReply<T> await() throws InterruptedException {
		TestServer.waitFor(() -> done);
		return this;
	}
}
