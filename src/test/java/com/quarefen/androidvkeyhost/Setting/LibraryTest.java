/*
 * Unit checks on three helpers in the Setting package: the output format of EDkey.CreateKey, the
 * LogUtil switch on MyConstant.isDebug, and SEA.EncryptAES. The encryption test decrypts with the
 * standard AES/CBC/PKCS5Padding cipher, so the helper's output must be bare ciphertext for the
 * same key and IV.
 */
package com.quarefen.androidvkeyhost.Setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void createKeyGivesKeyAndFourGroups() {
        int now = (int) (System.currentTimeMillis() / 1000);
        // The result starts with the literal key before the four groups, while the screen's
        // KeyText shows the groups alone.
        String key = EDkey.CreateKey(1234, 5678, 0, now, now + 86400);
        assertTrue(key, key.matches("key\\d{4} - \\d{4} - \\d{4} - \\d{4}"));
        // lock id 0 and a token ending in 9: the checksum's digit sum is below zero
        key = EDkey.CreateKey(0, 9, 0, now, now + 86400);
        assertTrue(key, key.matches("key\\d{4} - \\d{4} - \\d{4} - \\d{4}"));
    }

    @Test
    public void logUtilWritesNothingAtALevelThatIsOff() {
        // isDebug is static and shared by all tests, so finally turns it back on whatever happens.
        MyConstant.isDebug = false;
        try {
            LogUtil.d("LibraryTest", "hidden");
            assertEquals(0, ShadowLog.getLogsForTag("LibraryTest").size());
        } finally {
            MyConstant.isDebug = true;
        }
        LogUtil.d("LibraryTest", "shown");
        // ShadowLog records messages by tag, so the first LibraryTest entry is the one logged
        // after the flag was restored.
        assertEquals("shown", ShadowLog.getLogsForTag("LibraryTest").get(0).msg);
    }

    @Test
    public void encryptAesRefusesABadKeyAndDecryptsBack() throws Exception {
        byte[] iv = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        byte[] payload = ",key1234567890123456,mpadabc".getBytes(StandardCharsets.UTF_8);
        // A 15-byte key is not a valid AES key size, and EncryptAES returns null instead of
        // throwing.
        assertNull(SEA.EncryptAES(iv, "fifteen-bytes!!".getBytes(StandardCharsets.UTF_8), payload));

        byte[] key = "sixteen-bytes-k!".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = SEA.EncryptAES(iv, key, payload);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // Decrypting with the same 16-byte key and IV gives back the payload byte for byte.
        assertArrayEquals(payload, cipher.doFinal(sealed));
    }
}
