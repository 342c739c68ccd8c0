/*
 * Checks SecurityUtil's SM4 helpers and AES file helpers. SM4 text and bytes must round-trip under
 * one negotiated key cipher, and a wrong pbe must fail. AES-encrypted files must come back whole,
 * and an AES failure must surface as ServiceInvokeException.
 */
package com.symetor.publicservice.outbound.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dean.ccbft.es.entity.DCSSecException;
import com.symetor.publicservice.outbound.exception.ServiceInvokeException;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SecurityUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void sm4HelpersRoundTripTextAndBytesAndRefuseAWrongPbe() throws Exception {
		String keyCipher = new String(SecurityUtil
				.workkey_nego_and_data_encrypt_cpa("app", "pbe", Constants.PLATFORM_SM2_PUBLIC_KEY, "{}")
				.getKeyCipher());

		String cipher = SecurityUtil.encryptDataBySte("app", "pbe", keyCipher, "hello 你好");
		// Encryption names user app and decryption passes null, yet both agree, since the keys are
		// not bound to the user id.
		assertEquals("hello 你好", SecurityUtil.decryptDataBySte(null, "pbe", keyCipher, cipher));

		byte[] plain = { 0, 1, 2, (byte) 255 };
		byte[] cipherBytes = SecurityUtil.encryptDataToByte("", "pbe", keyCipher, plain);
		assertArrayEquals(plain, SecurityUtil.decryptDataBySte((String) null, "pbe", keyCipher, cipherBytes));

		try {
			// other gives a different SM3-derived key, so the key cipher does not yield the work
			// key.
			SecurityUtil.decryptDataBySte(null, "other", keyCipher, cipher);
			fail("a wrong pbe must not decrypt");
		} catch (DCSSecException expected) {
		}
	}

	@Test
	public void filesComeBackWholeThroughAesSegments() throws Exception {
		// 2048 is two whole 1024-byte segments, while 1500 leaves a partial second one.
		for (int size : new int[] { 1500, 2048 }) {
			byte[] content = new byte[size];
			new Random(size).nextBytes(content);
			File file = folder.newFile("f" + size);
			Files.write(file.toPath(), content);

			byte[] cipher = SecurityUtil.encryptFileByAes("0123456789abcdef", file);
			assertArrayEquals(content, SecurityUtil.decryptFileByAes("0123456789abcdef", cipher));
		}
	}

	@Test(expected = ServiceInvokeException.class)
	public void anAesFailureEndsInServiceInvokeException() {
		// short is 5 bytes, no valid AES key length, and 1040 is the cipher size of a 1024-byte
		// segment.
		SecurityUtil.decryptFileByAes("short", new byte[1040]);
	}
}
