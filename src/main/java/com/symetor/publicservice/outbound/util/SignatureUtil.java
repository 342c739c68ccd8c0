/*
 * Computes a request signature by MD5-hashing the body and Base64-encoding the digest. That digest
 * is joined with the URI, selected headers, the dynamic password and the business id into a string
 * with one label:value pair per line. The string is HMAC-signed with the app secret, and the
 * result is Base64-encoded. The two overloads differ only in whether the body arrives as a String,
 * encoded as UTF-8, or as raw bytes. Line order, labels and separators all feed the HMAC, so
 * changing any of them changes every signature.
 */
package com.symetor.publicservice.outbound.util;

import com.symetor.publicservice.outbound.enumeration.RequestHeaderEnum;
import com.symetor.publicservice.outbound.enumeration.SignatureEnum;

import java.security.MessageDigest;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class SignatureUtil {

	public static String signature(String uri, String appSecret, String businessId, String outData,
			String dynamicPwd, Map<String, String> requestHeader) throws Exception {

		// The body is encoded as UTF-8 explicitly, so the digest does not depend on the platform
		// charset.
		byte[] bodyBytes = outData.getBytes("UTF-8");
		MessageDigest mdTemp = MessageDigest.getInstance("MD5");
		mdTemp.update(bodyBytes);
		byte[] md5Bytes = mdTemp.digest();
		String encodeStr = Base64.encodeBase64String(md5Bytes);

		StringBuilder strToSign = new StringBuilder();
		// Each line is label, colon, value and CRLF, so uri "/a" gives "uri:/a\r\n"; a header
		// missing from the map is appended as the text null.
		strToSign.append("uri:").append(uri).append("\r\n");
		strToSign.append("C-Timestamp:").append(requestHeader.get(RequestHeaderEnum.TIMESTAMP.getCode()))
				.append("\r\n");
		strToSign.append("C-Nonce:").append(requestHeader.get(RequestHeaderEnum.NONCE.getCode())).append("\r\n");
		strToSign.append("C-App-Id:").append(requestHeader.get(RequestHeaderEnum.APP_ID.getCode())).append("\r\n");
		strToSign.append("C-Tenancy-Id:").append(requestHeader.get(RequestHeaderEnum.TENANCY_ID.getCode()))
				.append("\r\n");
		strToSign.append("C-Dynamic-Password:").append(dynamicPwd).append("\r\n");
		strToSign.append("C-Business-Id:").append(businessId).append("\r\n");
		strToSign.append("C-Env-Type:").append(requestHeader.get(RequestHeaderEnum.ENV_TYPE.getCode())).append("\r\n");
		// The body line is the last one and has no trailing CRLF.
		strToSign.append("body:").append(encodeStr);

		// The same enum code names the algorithm for both the key spec and the Mac instance; the
		// key is the UTF-8 bytes of appSecret.
		SecretKeySpec signingKey = new SecretKeySpec(appSecret.getBytes("UTF-8"),
				SignatureEnum.HMAC_SHA1.getCode());
		Mac mac = Mac.getInstance(SignatureEnum.HMAC_SHA1.getCode());
		mac.init(signingKey);
		byte[] rawHmac = mac.doFinal(strToSign.toString().getBytes("UTF-8"));
		String result = Base64.encodeBase64String(rawHmac);
		return result;
	}
	
	
	/**
	 * Here the raw body bytes are hashed as given, with no charset step; everything else matches
	 * the String overload, including the header order.
	 */
	public static String signature(String uri, String appSecret, String businessId, byte[] bodyBytes,
			String dynamicPwd, Map<String, String> requestHeader) throws Exception {
		MessageDigest mdTemp = MessageDigest.getInstance("MD5");
		mdTemp.update(bodyBytes);
		byte[] md5Bytes = mdTemp.digest();
		String encodeStr = Base64.encodeBase64String(md5Bytes);

		StringBuilder strToSign = new StringBuilder();
		strToSign.append("uri:").append(uri).append("\r\n");
		strToSign.append("C-Timestamp:").append(requestHeader.get(RequestHeaderEnum.TIMESTAMP.getCode()))
				.append("\r\n");
		strToSign.append("C-Nonce:").append(requestHeader.get(RequestHeaderEnum.NONCE.getCode())).append("\r\n");
		strToSign.append("C-App-Id:").append(requestHeader.get(RequestHeaderEnum.APP_ID.getCode())).append("\r\n");
		strToSign.append("C-Tenancy-Id:").append(requestHeader.get(RequestHeaderEnum.TENANCY_ID.getCode()))
				.append("\r\n");
		strToSign.append("C-Dynamic-Password:").append(dynamicPwd).append("\r\n");
		strToSign.append("C-Business-Id:").append(businessId).append("\r\n");
		strToSign.append("C-Env-Type:").append(requestHeader.get(RequestHeaderEnum.ENV_TYPE.getCode())).append("\r\n");
		strToSign.append("body:").append(encodeStr);

		SecretKeySpec signingKey = new SecretKeySpec(appSecret.getBytes("UTF-8"),
				SignatureEnum.HMAC_SHA1.getCode());
		Mac mac = Mac.getInstance(SignatureEnum.HMAC_SHA1.getCode());
		mac.init(signingKey);
		byte[] rawHmac = mac.doFinal(strToSign.toString().getBytes("UTF-8"));
		String result = Base64.encodeBase64String(rawHmac);
		return result;
	}

}
