/*
 * Turns strings into Base64 AES/CBC/PKCS5Padding ciphertext and back with one key-derived pair of
 * ciphers, built once in the constructor and reused by encrypt and decrypt.
 */
package com.prilano.radio.android.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESObfuscator {

    private Cipher mEncryptor;
    private Cipher mDecryptor;

    public AESObfuscator(String key) throws Exception {
        byte[] keyAsBytes = key.getBytes("UTF-8");

        // The UTF-8 key bytes fill a fixed 32-byte AES key: a 40-byte key keeps its first 32
        // bytes, while a 10-byte key fills bytes 0 to 9 and leaves the rest zero.
        byte[] secretKey = new byte[32];
        System.arraycopy(keyAsBytes, 0, secretKey, 0, Math.min(keyAsBytes.length, 32));

        byte[] iv = new byte[16];

        SecretKeySpec key2 = new SecretKeySpec(secretKey, "AES");
        mEncryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
        mEncryptor.init(Cipher.ENCRYPT_MODE, key2, new IvParameterSpec(iv));
        mDecryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
        mDecryptor.init(Cipher.DECRYPT_MODE, key2, new IvParameterSpec(iv));

    }


    public String encrypt(String plaintext) throws Exception {

        byte[] cleartext = plaintext.getBytes("UTF8");
        // doFinal returns the cipher to its initialized state, so each call works on its whole
        // input independently.
        byte[] encrypted = mEncryptor.doFinal(cleartext);
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    public String decrypt(String encodedString) throws Exception {


        byte[] decode = Base64.decode(encodedString, Base64.DEFAULT);
        byte[] decrypt = mDecryptor.doFinal(decode);
        return new String(decrypt, "UTF8");

    }

}
