/*
 * Scrambles bytes by XOR and returns the result as Base64 text. xorString turns a string into
 * UTF-8 bytes. xorToText then XORs those bytes with the UTF-8 key bytes through xorBytesWithKey,
 * which calls xorBytes once per key byte, and encodes the result.
 */
package com.business.optimize.crypto.codec;

import com.business.optimize.AppConfig;

import java.io.UnsupportedEncodingException;

public class XorCipher {
	// Placeholder key.
	public final static byte[] KEY = {
			0, 0, 0, 0,
			0, 0, 0, 0,
			0, 0, 0, 0,
			0, 0, 0, 0};

	/**
	 * Returns a new array and leaves data untouched; a null data array throws inside the try and
	 * gives null.
	 */
	public static byte[] xorBytes(byte[] data, byte key) {
		try {
			byte[] result = new byte[data.length];

			for (int i = 0; i < data.length; ++i) {
				result[i] = (byte) (data[i] ^ key);
			}

			return result;
		} catch (Exception e) {
			return null;
		}
	}

	// XORs the whole data with each key byte in turn.
	public static byte[] xorBytesWithKey(byte[] data, byte[] keyBytes) {
		// Successive XORs combine, so each output byte is the input byte XORed with the XOR of all
		// key bytes: key bytes 0x01 and 0x03 act as a single 0x02. An empty key array returns the
		// same array object unchanged.
		for (int i = 0; i < keyBytes.length; ++i) {
			data = xorBytes(data, keyBytes[i]);
		}

		return data;
	}

	public static String xorString(String plainText, String key) {
		try {
			// Only the encoding exception is caught here, so a null plainText throws out of this
			// method.
			byte[] plainBytes = plainText.getBytes("utf-8");
			return xorToText(plainBytes, key);
		} catch (UnsupportedEncodingException e) {
			if (AppConfig.DEBUG) {
				e.printStackTrace();
			}

			return null;
		}
	}

	public static String xorToText(byte[] plainByte, String key) {
		try {
			byte[] plainBytes  = xorBytesWithKey(plainByte, key.getBytes("utf-8"));
			return Base64Codec.encode(plainBytes);
		} catch (Exception e) {
			if (AppConfig.DEBUG) {
				e.printStackTrace();
			}

			return null;
		}
	}
}
