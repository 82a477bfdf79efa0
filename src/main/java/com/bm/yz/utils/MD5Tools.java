/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the digest as text.
 */
package com.bm.yz.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加密
 */
public class MD5Tools {

	/** 返回32位小写十六进制摘要 */
	public static String encodeByMD5(String origin) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(origin.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps each byte unsigned, so the 16-byte digest becomes 32
				// lowercase hex characters, two per byte; a byte of -1 becomes "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
