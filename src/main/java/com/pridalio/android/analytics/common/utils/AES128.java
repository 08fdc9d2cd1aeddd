/*
 * Encrypts and decrypts strings as a pair: encrypt() puts a fresh 16-byte IV in front of the
 * cipher text, and decrypt() splits the decoded bytes at offset 16. Both derive the key from the
 * seed the same way, so decrypting needs the seed that was used to encrypt.
 */
package com.pridalio.android.analytics.common.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 (CBC, PKCS5) with a key derived from a seed. The result is one line of Base64: a random
 * IV followed by the cipher text.
 */
public class AES128 {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static SecretKeySpec key(String seed) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
        // The key is the first 16 of SHA-256's 32 bytes, giving a 128-bit key.
        return new SecretKeySpec(digest, 0, 16, "AES");
    }

    public static String encrypt(String seed, String plain) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(seed), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain.getBytes("UTF-8"));
        // For example, 5 plain bytes pad to one 16-byte block, so out holds 32 bytes and the
        // Base64 text is 44 characters long.
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String seed, String encrypted) throws Exception {
        byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // Input shorter than 16 bytes fails here, before any decryption.
        cipher.init(Cipher.DECRYPT_MODE, key(seed), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
    }
}
