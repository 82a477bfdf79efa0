// Replacement of the app's HTTP server, written for the tests and the local run.
package com.bm.yz.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** A request to /yuanzhu/<module>/<action>: its parameters from the query or a form-encoded body. */
public class Request {

	public final Map<String, String> params = new LinkedHashMap<String, String>();

	Request(String query, byte[] body) throws IOException {
		parseForm(query);
		parseForm(new String(body, StandardCharsets.UTF_8));
	}

	/** The parameter trimmed, or "" when it was not sent. */
	public String text(String name) {
		String value = params.get(name);
		return value == null ? "" : value.trim();
	}

	public int intParam(String name, int fallback) {
		try {
			return Integer.parseInt(text(name));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private void parseForm(String form) throws IOException {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
