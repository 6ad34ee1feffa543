/*
 * Lowercase hex MD5 of a string's UTF-8 bytes, the form Api's password fields expect.
 */
package com.torneza.wuyitong.util;

import java.security.MessageDigest;

public class Crypt {

	/**
	 * 32位小写的md5值
	 */
	public static String md5(String s) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking makes byte -1 print as ff, not as a negative number.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
