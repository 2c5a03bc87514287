/*
 * Performs a blocking HTTP GET and returns the whole body as UTF-8 text, whether the server
 * answered with success or with an error status. Android refuses network calls on the main thread,
 * so callers run it elsewhere.
 */
package com.unicom.wowagarpass.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SyncHttp {

	/*
	 * 同步GET请求，返回响应内容（错误状态时返回错误内容）
	 */
	public String httpGet(String url, String params, Context context)
			throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url + "?" + params)
				.openConnection();
		conn.setRequestMethod("GET");
		// Connecting and reading each wait at most 10 seconds; a timeout surfaces as an exception
		// to the caller, and the finally block still disconnects.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			// Statuses of 400 and above are read from the error stream, so the caller still gets
			// the server's error body. That stream can be null, in which case the loop never runs
			// and the result is an empty string.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream()
					: conn.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while (in != null && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
