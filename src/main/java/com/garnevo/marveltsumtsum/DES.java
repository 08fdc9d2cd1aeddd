package com.garnevo.marveltsumtsum;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES in CBC mode with PKCS5 padding over UTF-8 text, with the caller's 8-byte key and IV.
 */
public class DES {

    public byte[] encrypt(String plain, byte[] key, byte[] iv) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes("UTF-8"));
    }

    public String decrypt(byte[] data, byte[] key, byte[] iv) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(data), "UTF-8");
    }

    private Cipher cipher(int mode, byte[] key, byte[] iv) throws Exception {
        Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "DES"), new IvParameterSpec(iv));
        return c;
    }
}
