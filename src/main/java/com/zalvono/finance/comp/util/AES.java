/*
 * Turns bytes into an uppercase hex string with AES, and turns such a string back into UTF-8 text,
 * through a lazily created singleton. Each call builds its own Cipher, so no cipher state carries
 * over from one call to the next. An encryption failure surfaces as IllegalStateException.
 */
package com.zalvono.finance.comp.util;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 数据与协议加解密：AES/ECB/PKCS5Padding，密文为十六进制的一行文本。
 * 同一明文总是得到同一密文（数据库中按密文做 LIKE 查询）。
 */
public class AES {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final byte[] KEY = "zalvono.comp.key".getBytes(UTF8);
	private static final String HEX = "0123456789ABCDEF";
	private static AES instance;

	public static synchronized AES getInstance() {
		if (instance == null) {
			instance = new AES();
		}
		return instance;
	}

	private Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "AES"));
		return cipher;
	}

	public String encrypt(byte[] plain) {
		try {
			byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(plain);
			StringBuilder sb = new StringBuilder(data.length * 2);
			for (byte b : data) {
				// Writes two hex digits per byte, high nibble first; the & 0xF masks drop the sign
				// of negative bytes, e.g. (byte) 0xA7 gives A, then 7.
				sb.append(HEX.charAt((b >> 4) & 0xF)).append(HEX.charAt(b & 0xF));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** null 或空串返回 null；不是密文时抛出 IllegalArgumentException */
	public String decrypt(String text) {
		if (text == null || text.length() == 0) {
			return null;
		}
		// Accepts lowercase hex and surrounding blanks, because the text is trimmed and uppercased
		// before the checks.
		String hex = text.trim().toUpperCase();
		// PKCS5 padding always fills whole 16-byte blocks, so real cipher text is a multiple of 32
		// hex digits; e.g. the 6 bytes of pass77 become one block, which is 32 digits.
		if (hex.length() % 32 != 0) {
			throw new IllegalArgumentException("not a cipher text");
		}
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			int hi = HEX.indexOf(hex.charAt(2 * i));
			int lo = HEX.indexOf(hex.charAt(2 * i + 1));
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not a cipher text");
			}
			data[i] = (byte) ((hi << 4) | lo);
		}
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), UTF8);
		} catch (Exception e) {
			throw new IllegalArgumentException("not a cipher text", e);
		}
	}
}
