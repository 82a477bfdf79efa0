// Stand-in for the Easemob chat SDK, written for this app: downloads a file message's file from its remote
// URL over HTTP to its local path, on the caller's thread.
package com.easemob.cloud;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpFileManager {

	public HttpFileManager(Context context, String storageUrl) {
	}

	/** Sends the headers with the request; progress is in percent; onSuccess gets the local path. */
	public void downloadFile(String remoteUrl, String localPath, Map<String, String> headers, CloudOperationCallback callback) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(remoteUrl).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				callback.onError(code + " " + connection.getResponseMessage());
				return;
			}
			File file = new File(localPath);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			long total = connection.getContentLength();
			long done = 0;
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					done += n;
					if (total > 0) {
						callback.onProgress((int) (done * 100 / total));
					}
				}
			} finally {
				out.close();
				in.close();
			}
			callback.onSuccess(localPath);
		} catch (IOException e) {
			callback.onError(e.getMessage());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
