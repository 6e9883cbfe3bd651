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
        if("".equals(s))
            return "";
        SecretKey secretkey = createDesKey("PLACEHOLDER_KEY");
        byte abyte0[] = s.getBytes("UTF8");
        Cipher cipher = Cipher.getInstance("DES");
        // 1 = Cipher.ENCRYPT_MODE
        cipher.init(1, secretkey);
        return Base64Codec.encodeToString(cipher.doFinal(abyte0));
    }

    public static String decrypt(String s)
        throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        if("".equals(s))
            return "";
        SecretKey secretkey = createDesKey("PLACEHOLDER_KEY");
        byte abyte0[] = Base64Codec.decodeString(s);
        Cipher cipher = Cipher.getInstance("DES");
        // 2 = Cipher.DECRYPT_MODE
        cipher.init(2, secretkey);
        byte abyte1[] = cipher.doFinal(abyte0);
        return new String(abyte1);
    }

    private static SecretKey createDesKey(String s)
        throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException
    {
        DESKeySpec deskeyspec = new DESKeySpec(s.getBytes("UTF8"));
        return SecretKeyFactory.getInstance("DES").generateSecret(deskeyspec);
    }
}
