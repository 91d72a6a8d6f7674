/*
 * Encrypts bytes with AES-128 in CBC mode under the fixed KEY and an IV the caller supplies, and
 * returns Base64. Get an IV from generateIV, or pass the same IV again to get ciphertext that can
 * be compared. The class has no fields, so calls share no state.
 */
package com.zenvetia.toolbox;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with one fixed key, so the same key, IV and text always give the same
 * ciphertext; the login and change-password checks compare ciphertexts.
 */
public class AesClipher {
	/**
	 * The predefined AES-128 key. The contact server decrypts EncryptAccount, EncryptPassword and
	 * EncryptTimestamp with this same key.
	 */
	public static final byte[] KEY = {
			0x71, 0x7F, 0x74, 0x3e, 0x19, 0x54, 0x02, 0x31, 0x44, 0x62, 0x68, 0x1C, 0x4b, 0x40, 0x5d, 0x61 };

	/**
	 * A new random 16-byte IV (the AES block size).
	 */
	public byte[] generateIV() {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		return iv;
	}

	/**
	 * Encrypts plain with KEY and iv (16 bytes) and returns the ciphertext as Base64 without line
	 * wraps.
	 */
	public String encodeToBase64Str(byte[] plain, byte[] iv) {
		try {
			// A new Cipher on every call, so concurrent callers never share cipher state.
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
			// PKCS5 padding rounds the output up to whole 16-byte blocks: 5 plain bytes become one
			// block, which is 24 Base64 characters.
			return Base64.encodeToString(cipher.doFinal(plain), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// Checked crypto errors, such as an unknown algorithm or an IV that is not 16 bytes
			// long, become an unchecked exception, so callers need no try.
			throw new IllegalStateException(e);
		}
	}
}
