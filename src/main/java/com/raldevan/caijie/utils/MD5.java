/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16-byte digest as 32 lowercase hex
 * characters. CacheManager uses the result as a file name.
 */
package com.raldevan.caijie.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * 字符串（UTF-8）的MD5值，32位小写十六进制
	 */
	public static String getMD5Str(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			char[] hex = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// Masking after the shift drops the sign bits of negative bytes. For example, byte
				// 0xA7 gives a high nibble of 10, which becomes 'a', and a low nibble of 7, which
				// becomes '7'.
				hex[i * 2] = HEX_DIGITS[(digest[i] >> 4) & 0x0f];
				hex[i * 2 + 1] = HEX_DIGITS[digest[i] & 0x0f];
			}
			return new String(hex);
		} catch (NoSuchAlgorithmException e) {
			// Java platforms are required to provide both MD5 and UTF-8, so these checked
			// exceptions are rethrown as unchecked ones.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
