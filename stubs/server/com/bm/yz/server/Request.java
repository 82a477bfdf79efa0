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
 * A request to /yuanzhu/<module>/<action>: its parameters from the query, a form-encoded body or
 * a multipart/form-data body, whose files are kept as uploads.
 */
public class Request {

	/** A file part of a multipart body; the server stores it under storedName. */
	public static class Upload {
		public String field;
		public String filename;
		public String contentType;
		public byte[] bytes;
		public String storedName;
		public String url;
	}

	public final String method;
	/** "<module>/<action>" */
	public final String path;
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	public final Map<String, Upload> uploads = new LinkedHashMap<String, Upload>();

	Request(String method, String path, String query, String contentType, byte[] body) throws IOException {
		this.method = method;
		this.path = path;
		parseForm(query);
		String type = contentType == null ? "" : contentType.toLowerCase();
		if (type.startsWith("multipart/form-data")) {
			parseMultipart(boundary(contentType), body);
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8));
		}
	}

	/** The parameter, or null when it was not sent. */
	public String param(String name) {
		return params.get(name);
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

	/** The URL of the file uploaded in a field, or null. */
	public String fileUrl(String field) {
		Upload upload = uploads.get(field);
		return upload == null ? null : upload.url;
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

	private static String boundary(String contentType) {
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.toLowerCase().startsWith("boundary=")) {
				String b = part.substring("boundary=".length());
				if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) {
					b = b.substring(1, b.length() - 1);
				}
				return b;
			}
		}
		throw new IllegalArgumentException("multipart without boundary");
	}

	private void parseMultipart(String boundary, byte[] body) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headersEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			pos += delimiter.length;
			if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
				break;
			}
			int start = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
			if (start < 0) {
				break;
			}
			start += 2;
			int headerEnd = indexOf(body, headersEnd, start);
			if (headerEnd < 0) {
				break;
			}
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			int contentStart = headerEnd + headersEnd.length;
			int contentEnd = indexOf(body, next, contentStart);
			if (contentEnd < 0) {
				break;
			}
			addPart(headers, Arrays.copyOfRange(body, contentStart, contentEnd));
			pos = contentEnd + 2;
		}
	}

	private void addPart(String headers, byte[] content) {
		String name = null;
		String filename = null;
		String type = null;
		for (String line : headers.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon < 0) {
				continue;
			}
			String header = line.substring(0, colon).trim().toLowerCase();
			String value = line.substring(colon + 1).trim();
			if (header.equals("content-disposition")) {
				name = attribute(value, "name");
				filename = attribute(value, "filename");
			} else if (header.equals("content-type")) {
				type = value;
			}
		}
		if (name == null) {
			return;
		}
		if (filename == null) {
			params.put(name, new String(content, StandardCharsets.UTF_8));
		} else {
			Upload upload = new Upload();
			upload.field = name;
			upload.filename = filename;
			upload.contentType = type;
			upload.bytes = content;
			uploads.put(name, upload);
		}
	}

	private static String attribute(String disposition, String name) {
		for (String part : disposition.split(";")) {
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
		outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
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
