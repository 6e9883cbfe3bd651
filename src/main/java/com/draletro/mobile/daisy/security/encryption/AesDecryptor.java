package com.draletro.mobile.daisy.security.encryption;

import com.draletro.mobile.daisy.Base64Codec;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class is responsible for decryption data using AES algorithm
 * <p>
 * For doing this class uses initialization vector and key
 * and do the AES decryption. The decryption algorithm is AES/CBC/NoPadding
*/
public final class AesDecryptor implements Decryptor
{

	/**
	 * The key array is stored and returned as given, without a copy.
	 */
	public AesDecryptor(final byte[] key)
	{
		m_Key = key;
	}

	@Override
	public final byte[] decrypt(String s)
		throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		// The decoded bytes are a 16-byte IV followed by cipher text. For example, 48 bytes give
		// the IV plus 32 bytes, or two AES blocks. With NoPadding, the cipher text length must be
		// a multiple of 16, and fewer than 16 decoded bytes make the array size negative.
		byte[] decoded = Base64Codec.decode(s.getBytes());
		// The first 16 bytes are the initialization vector, the rest is the cipher text
		byte[] iv = new byte[16];
		byte[] cipherText = new byte[decoded.length - 16];
		for(int i = 0; i < decoded.length; i++)
			if(i < 16)
				iv[i] = decoded[i];
			else
				cipherText[i - 16] = decoded[i];

		SecretKeySpec keySpec = new SecretKeySpec(m_Key, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
		return cipher.doFinal(cipherText);
	}

	@Override
	public final byte[] getKey()
	{
		return m_Key;
	}

	private byte[] m_Key;
}
