// Stand-in for xUtils 2.x (com.lidroid.xutils): RequestParams, only string body parameters.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<String[]> params = new ArrayList<String[]>();

	public void addBodyParameter(String name, String value) {
		params.add(new String[] { name, value });
	}

	/** 按 application/x-www-form-urlencoded (UTF-8) 编码: GET 放在查询串, POST 作为请求体 */
	public String encode() throws UnsupportedEncodingException {
		StringBuilder buffer = new StringBuilder();
		for (String[] param : params) {
			if (buffer.length() > 0) {
				buffer.append('&');
			}
			buffer.append(URLEncoder.encode(param[0], "UTF-8")).append('=');
			buffer.append(param[1] == null ? "" : URLEncoder.encode(param[1], "UTF-8"));
		}
		return buffer.toString();
	}
}
