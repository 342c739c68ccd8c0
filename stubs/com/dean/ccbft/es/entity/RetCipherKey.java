/*
 * Stand-in for the vendor security SDK (com.dean.ccbft.es), which no registry serves: only the
 * members that the library calls.
 */
package com.dean.ccbft.es.entity;

/**
 * Result of a work-key negotiation: the SM2 cipher for the platform and the key cipher kept by the
 * caller.
 */
public class RetCipherKey {

	private final byte[] keySM2Cipher;

	private final byte[] keyCipher;

	public RetCipherKey(byte[] keySM2Cipher, byte[] keyCipher) {
		this.keySM2Cipher = keySM2Cipher;
		this.keyCipher = keyCipher;
	}

	public byte[] getKeySM2Cipher() {
		return keySM2Cipher;
	}

	public byte[] getKeyCipher() {
		return keyCipher;
	}
}
