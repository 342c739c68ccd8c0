/*
 * Encrypts or decrypts a whole byte array in one call. Both directions go through doFinal, which
 * builds a new Cipher each time and wraps any failure, bad key and bad padding alike, in
 * ServiceInvokeException.
 */
package com.symetor.publicservice.outbound.util;

import com.symetor.publicservice.outbound.exception.ServiceInvokeException;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with the UTF-8 bytes of the key (16 characters give AES-128), used for PS2.
 * A 1024-byte input becomes 1040 bytes.
 */
public class AESUtil {

	private static final String ALGORITHM = "AES/ECB/PKCS5Padding";

	public static byte[] encryptWithByte(byte[] data, String key) {
		return doFinal(Cipher.ENCRYPT_MODE, data, key);
	}

	public static byte[] decryptWithByte(byte[] data, String key) {
		return doFinal(Cipher.DECRYPT_MODE, data, key);
	}

	private static byte[] doFinal(int mode, byte[] data, String key) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			// The key must come to 16, 24 or 32 UTF-8 bytes, or init throws InvalidKeyException.
			cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new ServiceInvokeException("AES加解密失败，Error Message = " + e.getMessage(), e);
		}
	}
}
