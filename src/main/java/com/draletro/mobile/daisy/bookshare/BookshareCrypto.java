/*
 * Encrypts and decrypts strings with DES under a fixed key string and carries the ciphertext as
 * Base64 text so it fits in a String. The two methods are inverses: encrypt cipher-encrypts the
 * UTF-8 bytes and then Base64-encodes them, and decrypt undoes the Base64 step and then the
 * cipher.
 */
package com.draletro.mobile.daisy.bookshare;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import com.draletro.mobile.daisy.Base64Codec;

public final class BookshareCrypto
{

    public BookshareCrypto()
    {
    }

    public static String encrypt(String s)
        throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        // Empty input maps to empty output without touching the cipher, so decrypt("") also gives
        // back "".
        if("".equals(s))
            return "";
        SecretKey secretkey = createDesKey("PLACEHOLDER_KEY");
        byte plainBytes[] = s.getBytes("UTF8");
        // No mode or padding is named, so the provider's default DES transformation is used; both
        // methods must resolve to the same default.
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, secretkey);
        return Base64Codec.encodeToString(cipher.doFinal(plainBytes));
    }

    public static String decrypt(String s)
        throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        if("".equals(s))
            return "";
        SecretKey secretkey = createDesKey("PLACEHOLDER_KEY");
        byte cipherBytes[] = Base64Codec.decodeString(s);
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, secretkey);
        byte plainBytes[] = cipher.doFinal(cipherBytes);
        return new String(plainBytes);
    }

    private static SecretKey createDesKey(String s)
        throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException
    {
        // DESKeySpec takes the first 8 bytes of the array and throws InvalidKeyException if fewer
        // than 8 are given.
        DESKeySpec deskeyspec = new DESKeySpec(s.getBytes("UTF8"));
        return SecretKeyFactory.getInstance("DES").generateSecret(deskeyspec);
    }
}
