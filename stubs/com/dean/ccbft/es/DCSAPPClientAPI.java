/*
 * Stand-in for the vendor security SDK (com.dean.ccbft.es), which no registry serves: only the
 * members that the library calls, with real SM2, SM3 and SM4 from BouncyCastle.
 */
package com.dean.ccbft.es;

import com.dean.ccbft.es.entity.DCSSecException;
import com.dean.ccbft.es.entity.RetCipherKey;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

/**
 * Work keys are random 16-byte SM4 keys. The key cipher is the work key under SM4 with the first
 * 16 bytes of SM3(pbe), as Base64 text; data ciphers are SM4/ECB/PKCS7 as Base64 text. Keys are not
 * bound to the user id.
 */
public class DCSAPPClientAPI {

	private static final SecureRandom RANDOM = new SecureRandom();

	private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

	public static boolean init(byte[] userId) {
		return true;
	}

	/**
	 * keySM2Cipher is SM2(pubkey, workKey || plain), so that only the holder of the private key
	 * recovers both; pubkey is the hex text of an uncompressed SM2 point.
	 */
	public static RetCipherKey workkey_nego_and_data_encrypt_cpa(byte[] userId, byte[] pbe, byte[] pubkey,
			byte[] plain) throws DCSSecException {
		byte[] workKey = new byte[16];
		RANDOM.nextBytes(workKey);
		byte[] keySM2Cipher;
		try {
			X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
			ECPublicKeyParameters key = new ECPublicKeyParameters(
					curve.getCurve().decodePoint(Hex.decode(new String(pubkey, StandardCharsets.US_ASCII))),
					new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH()));
			SM2Engine sm2 = new SM2Engine();
			sm2.init(true, new ParametersWithRandom(key, RANDOM));
			byte[] both = Arrays.concatenate(workKey, plain);
			keySM2Cipher = sm2.processBlock(both, 0, both.length);
		} catch (Exception e) {
			throw new DCSSecException("work key negotiation failed: " + e.getMessage(), e);
		}
		return new RetCipherKey(keySM2Cipher, Base64.encode(sm4(Cipher.ENCRYPT_MODE, pbeKey(pbe), workKey)));
	}

	public static byte[] data_encrypt_cpa(byte[] userId, byte[] pbe, byte[] keyCipher, byte[] plain)
			throws DCSSecException {
		return Base64.encode(sm4(Cipher.ENCRYPT_MODE, workKey(pbe, keyCipher), plain));
	}

	public static byte[] data_decrypt_cpa(byte[] userId, byte[] pbe, byte[] keyCipher, byte[] cipher)
			throws DCSSecException {
		return sm4(Cipher.DECRYPT_MODE, workKey(pbe, keyCipher), base64(cipher));
	}

	private static byte[] workKey(byte[] pbe, byte[] keyCipher) throws DCSSecException {
		byte[] workKey = sm4(Cipher.DECRYPT_MODE, pbeKey(pbe), base64(keyCipher));
		if (workKey.length != 16) {
			throw new DCSSecException("wrong pbe or key cipher", null);
		}
		return workKey;
	}

	private static byte[] base64(byte[] text) throws DCSSecException {
		try {
			return Base64.decode(text);
		} catch (Exception e) {
			throw new DCSSecException("not Base64 text: " + e.getMessage(), e);
		}
	}

	private static byte[] pbeKey(byte[] pbe) {
		SM3Digest sm3 = new SM3Digest();
		sm3.update(pbe, 0, pbe.length);
		byte[] digest = new byte[sm3.getDigestSize()];
		sm3.doFinal(digest, 0);
		return Arrays.copyOf(digest, 16);
	}

	private static byte[] sm4(int mode, byte[] key, byte[] data) throws DCSSecException {
		try {
			Cipher cipher = Cipher.getInstance("SM4/ECB/PKCS7Padding", PROVIDER);
			cipher.init(mode, new SecretKeySpec(key, "SM4"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new DCSSecException("SM4 failed: " + e.getMessage(), e);
		}
	}
}
