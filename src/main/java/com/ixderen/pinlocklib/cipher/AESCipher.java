package com.ixderen.pinlocklib.cipher;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESCipher {

    public static byte[] encrypt(byte[] key, byte[] clear) throws Exception{
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, skeySpec);
        return  c.doFinal(clear);
    }

    public static byte[] decrypt(byte[] key, byte[] encryped) throws Exception {

        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, skeySpec);
        return  c.doFinal(encryped);
    }


}
