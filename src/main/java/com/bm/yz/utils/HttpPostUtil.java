/*
 * Builds a multipart/form-data body by hand: text parts first, then file parts, each kind in
 * insertion order, closed by the final boundary. send opens a new connection on each call, streams
 * the parts and returns the whole response body as bytes. It blocks on network and file IO, so it
 * belongs off the main thread.
 */
package com.bm.yz.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * multipart/form-data 的 POST 请求：文字参数和文件参数一起提交，在子线程里调用 send()
 */
public class HttpPostUtil {

	/**
	 * One boundary per process, fixed when the class loads; the request header and every part use
	 * this same value.
	 */
	private static final String BOUNDARY = "--------yz" + System.currentTimeMillis();

	private final URL url;
	private final Map<String, String> textParams = new LinkedHashMap<String, String>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public HttpPostUtil(String url) throws IOException {
		this.url = new URL(url);
	}

	public void addTextParameter(String name, String value) {
		// A null value is dropped rather than sent as an empty part; a repeated name keeps its
		// first position but takes the last value.
		if (value != null) {
			textParams.put(name, value);
		}
	}

	public void addFileParameter(String name, File file) {
		fileParams.put(name, file);
	}

	/** 提交并返回服务器回复的内容 */
	public byte[] send() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = conn.getOutputStream();
		for (Map.Entry<String, String> param : textParams.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n")
					.getBytes("UTF-8"));
			out.write(param.getValue().getBytes("UTF-8"));
			out.write("\r\n".getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> param : fileParams.entrySet()) {
			File file = param.getValue();
			// The content type is guessed from the file name, falling back to
			// application/octet-stream when it is unknown.
			String type = URLConnection.guessContentTypeFromName(file.getName());
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n")
					.getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
		// Reading the response completes the request, and HttpURLConnection throws an IOException
		// here for a status of 400 or above.
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			copy(in, result);
			return result.toByteArray();
		} finally {
			in.close();
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		// Copies in 8 KB chunks until read reports the end of the stream.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
	}
}
