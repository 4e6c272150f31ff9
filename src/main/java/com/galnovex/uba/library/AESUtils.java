/*
 * Encrypts a string with a fixed key and IV and returns the ciphertext as unwrapped Base64 text.
 * The public encrypt turns the content, key and IV into UTF-8 bytes, runs them through the cipher
 * in the private overload, then Base64-encodes the result. The key, IV and algorithm names are
 * stored Base64-encoded and decoded once, when the class loads.
 */
package com.galnovex.uba.library;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class AESUtils {
    private static final String CHAR_SET = "UTF-8";
    /**
     * The decoded key and IV are turned into bytes with UTF-8 on every call, so their byte
     * lengths, not their character counts, must fit the cipher.
     */
    private static final String KEY = base64decode("MTRiOGY5MzJkbTgzMmE3NA==");
    private static final String IV = base64decode("Mzk2YTAyMWNkMjkzazI4MQ==");
    private static final String AES = base64decode("QUVT");
    private static final String ALGORITHM = base64decode("QUVTL0NCQy9QS0NTNVBhZGRpbmc=");


    /**
     * Cipher and encoding exceptions pass straight to the caller. Null content throws at getBytes.
     */
    public static String encrypt(String content) throws Exception {
        byte[] encrypted = encrypt(content.getBytes(CHAR_SET), KEY.getBytes(CHAR_SET), IV.getBytes(CHAR_SET));
        return encode64(encrypted);
    }

    /**
     * Each call builds a new Cipher, so no cipher state is shared between calls or threads.
     */
    private static byte[] encrypt(byte[] content, byte[] password,
                                  byte[] iv) throws Exception {
        SecretKeySpec key = new SecretKeySpec(password, AES);
        IvParameterSpec ips = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, key, ips);
        return cipher.doFinal(content);
    }

    private static String encode64(byte[] encrypted) {
        if (encrypted == null)
            return "";
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    private static String base64decode(String val) {
        // Decodes with the platform default charset, not CHAR_SET.
        return new String(Base64.decode(val, Base64.NO_WRAP));
    }
}
