/*
 * Encrypts and decrypts byte arrays with AES/ECB/PKCS5Padding, building a new Cipher for every
 * call from raw key bytes.
 */
package com.ixderen.pinlocklib.cipher;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESCipher {

    public static byte[] encrypt(byte[] key, byte[] clear) throws Exception{
        // AES accepts only 16, 24 or 32 key bytes; init throws otherwise.
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        return cipher.doFinal(clear);
    }

    public static byte[] decrypt(byte[] key, byte[] encrypted) throws Exception {

        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        return cipher.doFinal(encrypted);
    }


}
