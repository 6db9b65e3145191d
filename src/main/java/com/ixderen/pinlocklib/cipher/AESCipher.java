package com.ixderen.pinlocklib.cipher;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES-GCM: a sealed value is a fresh random IV followed by the ciphertext and its tag. */
public class AESCipher {

    private static final int IV_LENGTH = 12, TAG_BITS = 128;

    public static byte[] encrypt(byte[] key, byte[] clear) throws Exception{
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        c.init(Cipher.ENCRYPT_MODE, skeySpec, new GCMParameterSpec(TAG_BITS, iv));
        byte[] sealed = Arrays.copyOf(iv, IV_LENGTH + c.getOutputSize(clear.length));
        c.doFinal(clear, 0, clear.length, sealed, IV_LENGTH);
        return  sealed;
    }

    public static byte[] decrypt(byte[] key, byte[] encryped) throws Exception {

        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.DECRYPT_MODE, skeySpec, new GCMParameterSpec(TAG_BITS, encryped, 0, IV_LENGTH));
        return  c.doFinal(encryped, IV_LENGTH, encryped.length - IV_LENGTH);
    }


}
