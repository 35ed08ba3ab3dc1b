// Stand-in for xUtils 2.x (com.lidroid.xutils): HttpUtils, send and download only.
// Real HTTP with HttpURLConnection on a worker thread; the callback runs on the main thread.
// GET puts the parameters in the query string, POST sends them form-urlencoded in the body.
// Nothing is cached. A non-2xx status or an I/O error calls onFailure.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	/** xUtils 的默认超时 */
	private static final int DEFAULT_TIMEOUT = 15 * 1000;

	private final int timeout;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public HttpUtils() {
		this(DEFAULT_TIMEOUT);
	}

	/** @param connTimeoutMs 连接和读取的超时 (毫秒) */
	public HttpUtils(int connTimeoutMs) {
		timeout = connTimeoutMs;
	}

	/** 这里从不缓存, 无事可做 */
	public void configCurrentHttpCacheExpiry(long expiry) {
	}

	/**
	 * Returns nothing, so a request can't be cancelled; xUtils returns an HttpHandler from send
	 * and download for that.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params, RequestCallBack<String> callBack) {
		start(callBack, () -> {
			String data = params == null ? "" : params.encode();
			boolean post = method == HttpRequest.HttpMethod.POST;
			HttpURLConnection conn = open(post || data.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + data);
			if (post) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(data.getBytes("UTF-8"));
				out.close();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(response(conn), out);
			return out.toString("UTF-8");
		});
	}

	/** 下载到 targetPath (需要时创建父目录), 成功时 result 为该文件 */
	public void download(final String url, final String targetPath, RequestCallBack<File> callBack) {
		start(callBack, () -> {
			InputStream in = response(open(url));
			File file = new File(targetPath);
			file.getParentFile().mkdirs();
			copy(in, new FileOutputStream(file));
			return file;
		});
	}

	private interface Job<T> {
		T run() throws Exception;
	}

	private <T> void start(final RequestCallBack<T> callBack, final Job<T> job) {
		// A new thread per request; xUtils runs requests on a shared thread pool of bounded size.
		new Thread(() -> {
			try {
				ResponseInfo<T> info = new ResponseInfo<T>(job.run());
				handler.post(() -> callBack.onSuccess(info));
			} catch (Exception e) {
				HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
				handler.post(() -> callBack.onFailure(error, e.getMessage()));
			}
		}).start();
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setUseCaches(false);
		return conn;
	}

	/** 响应体; 状态码不是 2xx 时抛出 HttpException */
	private static InputStream response(HttpURLConnection conn) throws IOException, HttpException {
		int code = conn.getResponseCode();
		if (code / 100 != 2) {
			throw new HttpException(code + " " + conn.getResponseMessage());
		}
		return conn.getInputStream();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
