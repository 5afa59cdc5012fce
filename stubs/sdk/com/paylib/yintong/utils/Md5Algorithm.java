// Stand-in for the LianLian (银通) pay SDK's MD5 signer (com.paylib.yintong.utils.Md5Algorithm),
// which no registry serves. Signing is real: the JDK's MessageDigest.
package com.paylib.yintong.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Algorithm {

	private static final Md5Algorithm instance = new Md5Algorithm();

	public static Md5Algorithm getInstance() {
		return instance;
	}

	/** Lower-case hex MD5 of content + "&key=" + key. */
	public String sign(String content, String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5")
					.digest((content + "&key=" + key).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
