/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex digits, two per byte, so a
 * byte of -1 becomes "ff".
 */
package com.soldalix.jmd.util;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * 小写32位MD5
	 */
	public static String getMD5Code(String str) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
