/*
 * Checks AESCipher.encrypt and decrypt with a fixed 16-byte key. A round trip restores the bytes,
 * and decrypting under another 16-byte key either yields different bytes or throws
 * BadPaddingException.
 */
package com.ixderen.pinlocklib.cipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class AESCipherTest {

    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
    private static final byte[] CLEAR = "user-refresh-token value".getBytes(StandardCharsets.UTF_8);

    @Test
    public void roundTripGivesTheClearTextBack() throws Exception {
        byte[] sealed = AESCipher.encrypt(KEY, CLEAR);
        // Only the leading CLEAR.length bytes are compared, so encrypted output longer than the
        // input does not affect the check.
        assertFalse(Arrays.equals(CLEAR, Arrays.copyOf(sealed, CLEAR.length)));
        assertArrayEquals(CLEAR, AESCipher.decrypt(KEY, sealed));
    }

    @Test
    public void wrongKeyDoesNotGiveTheClearTextBack() throws Exception {
        byte[] sealed = AESCipher.encrypt(KEY, CLEAR);
        byte[] other = "fedcba9876543210".getBytes(StandardCharsets.UTF_8);
        try {
            assertFalse(Arrays.equals(CLEAR, AESCipher.decrypt(other, sealed)));
        } catch (javax.crypto.BadPaddingException expected) {
            // the usual outcome: the padding does not check out under another key
        }
    }
}
