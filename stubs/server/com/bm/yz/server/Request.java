// Replacement of the app's HTTP server, written for the tests and the local run.
package com.bm.yz.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to /yuanzhu/<module>/<action>: its parameters from the query, a form-encoded body or a
 * multipart/form-data body, whose file parts are kept as uploads (YzServer.keepUpload stores one).
 */
public class Request {

	/** A file part of a multipart body. */
	public static class Upload {
		public String filename;
		public String contentType;
		public byte[] bytes;
	}

	public final Map<String, String> params = new LinkedHashMap<String, String>();
	public final Map<String, Upload> uploads = new LinkedHashMap<String, Upload>();

	Request(String query, String contentType, byte[] body) throws IOException {
		parseForm(query);
		if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
			parseMultipart(attribute(contentType, "boundary"), body);
		} else {
			parseForm(new String(body, StandardCharsets.UTF_8));
		}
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

	private void parseMultipart(String boundary, byte[] body) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headersEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			pos += delimiter.length;
			if (pos + 1 >= body.length || (body[pos] == '-' && body[pos + 1] == '-')) {
				break;
			}
			int start = pos + 2;
			int headerEnd = indexOf(body, headersEnd, start);
			int contentEnd = headerEnd < 0 ? -1 : indexOf(body, next, headerEnd + headersEnd.length);
			if (contentEnd < 0) {
				break;
			}
			addPart(new String(body, start, headerEnd - start, StandardCharsets.UTF_8),
					Arrays.copyOfRange(body, headerEnd + headersEnd.length, contentEnd));
			pos = contentEnd + 2;
		}
	}

	private void addPart(String headers, byte[] content) {
		String name = null;
		String filename = null;
		String type = null;
		for (String line : headers.split("\r\n")) {
			String lower = line.toLowerCase();
			if (lower.startsWith("content-disposition:")) {
				name = attribute(line, "name");
				filename = attribute(line, "filename");
			} else if (lower.startsWith("content-type:")) {
				type = line.substring(line.indexOf(':') + 1).trim();
			}
		}
		if (name == null) {
			return;
		}
		if (filename == null) {
			params.put(name, new String(content, StandardCharsets.UTF_8));
		} else {
			Upload upload = new Upload();
			upload.filename = filename;
			upload.contentType = type;
			upload.bytes = content;
			uploads.put(name, upload);
		}
	}

	/** The value of name="value" (or name=value) in a header, or null. */
	private static String attribute(String header, String name) {
		for (String part : header.split(";")) {
			part = part.trim();
			if (part.startsWith(name + "=")) {
				String value = part.substring(name.length() + 1);
				if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
					value = value.substring(1, value.length() - 1);
				}
				return value;
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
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
