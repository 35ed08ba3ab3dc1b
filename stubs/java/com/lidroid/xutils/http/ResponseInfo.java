// Stand-in for xUtils 2.x (com.lidroid.xutils): ResponseInfo, only the result.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	/** 响应内容: send 为字符串, download 为下载的文件 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
