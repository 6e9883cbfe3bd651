package com.draletro.mobile.daisy.security.encryption;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * This is an interface for representing a Decryptor object with its parameters
 * declaration.
 * 
 */
public interface Decryptor {

	/**
	 * Turns one encoded string into plain bytes. AesDecryptor expects Base64 text whose first 16
	 * decoded bytes are the IV.
	 */
	byte[] decrypt(String encoded_data)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException;

	byte[] getKey();
}
