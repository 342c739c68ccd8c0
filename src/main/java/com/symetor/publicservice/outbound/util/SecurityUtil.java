/*
 * Encrypts and decrypts strings and byte arrays through DCSAPPClientAPI under a user id, a pbe
 * value and a key ciphertext. It also has file helpers that read a file, encrypt or decrypt it in
 * fixed-size segments through AESUtil, or Base64-encode its contents. The static block initialises
 * the client once, before any method can run. Every data method except
 * workkey_nego_and_data_encrypt_cpa replaces an empty user id with the default. Client failures
 * reach the caller as DCSSecException, while the file helpers wrap their failures in
 * ServiceInvokeException.
 */
package com.symetor.publicservice.outbound.util;

import com.symetor.publicservice.outbound.exception.ServiceInvokeException;
import com.dean.ccbft.es.DCSAPPClientAPI;
import com.dean.ccbft.es.entity.DCSSecException;
import com.dean.ccbft.es.entity.RetCipherKey;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecurityUtil {

	private static Logger log = LoggerFactory.getLogger(SecurityUtil.class);

	/**
	 * Used as the id passed to init, and as the fallback user id whenever StringUtils.isEmpty
	 * reports the given userId empty.
	 */
	private static final String USER_ID_DEFAULT = "default";
	/*
	 * 安全组件初始化
	 */
	static {
		// An init failure is only logged, so the class still loads and later client calls run
		// without a successful init.
		try {
			dcsInit();
		} catch (DCSSecException e) {
			log.error("DCSSecException = ", e);
		}
	}

	public static void dcsInit() throws DCSSecException {

		// The boolean result is only logged, so a false return does not stop class loading.
		boolean isInit = DCSAPPClientAPI.init(USER_ID_DEFAULT.getBytes());
		log.info("DCSSec Init = " + isInit);

	}

	/*
	 * 协商工作密钥并对内容加密
	 */
	public static RetCipherKey workkey_nego_and_data_encrypt_cpa(String userId, String pbe, String pubkey, String plain)
			throws DCSSecException {
		// This method has no default user id, so userId must be non-null; every String argument is
		// converted with the platform charset.
		RetCipherKey retCipherKey = DCSAPPClientAPI.workkey_nego_and_data_encrypt_cpa(userId.getBytes(),
				pbe.getBytes(), pubkey.getBytes(), plain.getBytes());
		return retCipherKey;
	}

	/*
	 * 使用工作密钥密文对原文进行加密
	 */
	public static String encryptDataBySte(String userId, String pbe, byte[] keyCipher, String plain)
			throws DCSSecException {

		if (StringUtils.isEmpty(userId)) {
			userId = USER_ID_DEFAULT;
		}
		// The cipher bytes become a String in the platform charset, both for the log and for the
		// return value; the String decrypt overloads turn it back into bytes with getBytes.
		byte[] cipher = DCSAPPClientAPI.data_encrypt_cpa(userId.getBytes(), pbe.getBytes(), keyCipher,
				plain.getBytes());
		log.info("Encrypt plain by SM4, [cipher] = " + new String(cipher));
		return new String(cipher);
	}

	
	public static String encryptDataBySte(String userId, String pbe, String keyCipher, String plain)
			throws DCSSecException {

		if (StringUtils.isEmpty(userId)) {
			userId = USER_ID_DEFAULT;
		}
		byte[] cipher = DCSAPPClientAPI.data_encrypt_cpa(userId.getBytes(), pbe.getBytes(), keyCipher.getBytes(),
				plain.getBytes());
		log.info("Encrypt plain by SM4, [cipher] = " + new String(cipher));
		return new String(cipher);
	}
	/**
	 * This is the same client call as encryptDataBySte, but it returns the raw cipher bytes and
	 * logs nothing.
	 */
	public static byte[] encryptDataToByte(String userId, String pbe, String keyCipher, String plain)
			throws DCSSecException {

		if (StringUtils.isEmpty(userId)) {
			userId = USER_ID_DEFAULT;
		}
		byte[] cipher = DCSAPPClientAPI.data_encrypt_cpa(userId.getBytes(), pbe.getBytes(), keyCipher.getBytes(),
				plain.getBytes());
		return cipher;
	}
	
	public static byte[] encryptDataToByte(String userId, String pbe, String keyCipher, byte[] plain)
			throws DCSSecException {

		if (StringUtils.isEmpty(userId)) {
			userId = USER_ID_DEFAULT;
		}
		// The plain bytes are passed through unchanged; only the user id, pbe and key go through
		// getBytes.
		byte[] cipher = DCSAPPClientAPI.data_encrypt_cpa(userId.getBytes(), pbe.getBytes(), keyCipher.getBytes(),
				plain);
		return cipher;
	}
	public static String decryptDataBySte(String userId, String pbe, byte[] keyCipher, String cipher)
			throws DCSSecException {

		if (StringUtils.isEmpty(userId)) {
			userId = USER_ID_DEFAULT;
		}
		// The cipher String is turned back into bytes with getBytes, so it has to be the String
		// form of bytes from an encrypt call; only the plain length is logged.
		byte[] plain = DCSAPPClientAPI.data_decrypt_cpa(userId.getBytes(), pbe.getBytes(), keyCipher, cipher.getBytes());
		log.info("Decrypt cipher by SM4, [plain length] = " + plain.length);
		return new String(plain);
	}
	


	/*
	 * 使用工作密钥密文对密文进行解密
	 */
	public static String decryptDataBySte(String userId, String pbe, String keyCipher, String cipher)
			throws DCSSecException {

		if (StringUtils.isEmpty(userId)) {
			userId = USER_ID_DEFAULT;
		}
		byte[] plain = DCSAPPClientAPI.data_decrypt_cpa(userId.getBytes(), pbe.getBytes(), keyCipher.getBytes(),
				cipher.getBytes());
		log.info("Decrypt cipher by SM4, [plain length] = " + plain.length);
		return new String(plain);
	}
	/*
	 * 使用工作密钥密文对密文进行解密
	 */
	public static byte[] decryptDataBySte(String userId, String pbe, String keyCipher, byte[] cipher)
			throws DCSSecException {

		if (StringUtils.isEmpty(userId)) {
			userId = USER_ID_DEFAULT;
		}
		// Cipher goes in and plain comes out as bytes, with no charset conversion on either side.
		byte[] plain = DCSAPPClientAPI.data_decrypt_cpa(userId.getBytes(), pbe.getBytes(), keyCipher.getBytes(),
				cipher);
		log.info("Decrypt cipher by SM4, [plain length] = " + plain.length);
		return plain;
	}

	/**
	 * Reads the file through a 1024-byte buffer and encrypts the bytes of each read separately with
	 * AESUtil, then concatenates the results. decryptFileByAes reads the output back in 1040-byte
	 * segments, the last one possibly shorter.
	 */
	public static byte[] encryptFileByAes(String keyFactor, File file) {
		// If each read fills the buffer, a 2500-byte file gives segments of 1024, 1024 and 452
		// bytes, each encrypted separately; a shorter read gives a segment of that size, and an
		// empty file gives an empty array.
		DataInputStream in = null;
		ByteArrayOutputStream out = null;
		byte[] encrypted = null;// 输出数据
		try {
			in = new DataInputStream(new FileInputStream(file));// 分段读取数据
			out = new ByteArrayOutputStream();
			byte[] bufferOut = new byte[1024];
			int len;
			while ((len = in.read(bufferOut)) != -1) {
				// 分段加密
				byte[] encryptedSegment = AESUtil.encryptWithByte(Arrays.copyOf(bufferOut, len), keyFactor);
				out.write(encryptedSegment, 0, encryptedSegment.length);
			}
			encrypted = out.toByteArray();
		} catch (Exception e) {
			log.error("AES数据加密失败， Error Message = " + e.getMessage());
			// Every exception is wrapped, but only its message is kept; the cause is not attached.
			throw new ServiceInvokeException("AES数据加密失败，Error Message = " + e.getMessage());
		} finally {
			// Failures while closing are only logged, so they cannot replace the result or the
			// exception being thrown.
			try {
				if (null != in) {
					in.close();
				}
				if (out != null) {
					out.flush();
					out.close();
				}
			} catch (Throwable e) {
				StringBuilder sb = new StringBuilder();
				sb.append("AES数据加密时关闭资源过程中发生异常,异常信息为:");
				sb.append(e.getMessage());
				log.warn(sb.toString());
			}
		}
		return encrypted;
	}

	/**
	 * Decrypts 1040-byte segments one after another, the last one possibly shorter, and packs the
	 * plaintexts contiguously from index 0. The result holds only the bytes decrypted.
	 */
	public static byte[] decryptFileByAes(String keyFactor, byte[] bytes) {

		byte[] cipherSegment; // 每段密文
		int srcPos = 0;
		int desPos = 0;
		// The buffer is sized to the ciphertext length, which holds the result as long as no
		// plaintext segment is longer than its cipher segment.
		byte[] plain = new byte[bytes.length];
		while (srcPos < bytes.length) {
			// For 2100 input bytes the segments are [0,1040), [1040,2080) and [2080,2100);
			// Math.min keeps the last range inside the array.
			cipherSegment = Arrays.copyOfRange(bytes, srcPos, Math.min(srcPos + 1040, bytes.length));
			byte[] plainSegment = AESUtil.decryptWithByte(cipherSegment, keyFactor);
			System.arraycopy(plainSegment, 0, plain, desPos, plainSegment.length);
			srcPos += 1040;
			desPos += plainSegment.length;
		}
		// desPos counts the plaintext bytes actually written, so the unused tail of the buffer is
		// dropped.
		return Arrays.copyOf(plain, desPos);
	}

	/**
	 * 
	 * @param file 读取文件转byte
	 * @return
	 */
	public static byte[] readFileToByte(File file) {
		DataInputStream in = null;
		ByteArrayOutputStream out = null;
		try {
			in = new DataInputStream(new FileInputStream(file));// 分段读取数据
			out = new ByteArrayOutputStream();
			byte[] bufferOut = new byte[1024];
			int len;
			while ((len = in.read(bufferOut)) != -1) {
				out.write(bufferOut, 0, len);
			}
			// The finally block still closes both streams after this return value has been
			// computed.
			return out.toByteArray();
		} catch (Exception e) {
			log.error("AES数据加密失败， Error Message = " + e.getMessage());
			throw new ServiceInvokeException("AES数据加密失败，Error Message = " + e.getMessage());
		} finally {
			try {
				if (null != in) {
					in.close();
				}
				if (out != null) {
					out.flush();
					out.close();
				}
			} catch (Throwable e) {
				StringBuilder sb = new StringBuilder();
				sb.append("AES数据加密时关闭资源过程中发生异常,异常信息为:");
				sb.append(e.getMessage());
				log.warn(sb.toString());
			}
		}
	}

	/*
	 * 读取文件内容并进行Base64编码
	 */
	public static String readFileToString(File file) {
		InputStream inputStream = null;
		ByteArrayOutputStream out = null;
		try {
			inputStream = new FileInputStream(file);
			out = new ByteArrayOutputStream();
			int n;
			byte[] buffer = new byte[1024];
			while ((n = inputStream.read(buffer)) >= 0) {
				out.write(buffer, 0, n);
			}
			
		} catch (Exception e) {
			log.error("读取文件时发生异常,异常信息为:" + e.getMessage());
			throw new ServiceInvokeException("读取文件时发生异常,异常信息为:" + e.getMessage());
		}finally {
			try {
				if (null != inputStream) {
					inputStream.close();
				}
				if (out != null) {
					out.flush();
					out.close();
				}
			} catch (Throwable e) {
				log.warn("关闭资源过程中发生异常,异常信息为:" + e.getMessage());
			}
		}
		// This line is reached only on success, because the catch rethrows, so out is non-null;
		// ByteArrayOutputStream still returns its bytes after close.
		return Base64.encodeBase64String(out.toByteArray());
	}
}
