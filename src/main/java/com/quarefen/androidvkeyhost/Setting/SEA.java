/*
 * Wraps javax.crypto AES in CBC mode with PKCS5 padding; each call builds a fresh Cipher from the
 * caller's IV and key, runs doFinal once and keeps no state, so calls are independent.
 */
package com.quarefen.androidvkeyhost.Setting;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SEA{


    public SEA(){

    }

    /**
     * 以AES加密PlainText，獲得EncryptData，加密模式為 AES/CBC/PKCS5Padding
     *  @param  IV        16Byte加密參數
     * @param  KEY      16Byte或24Byte或32Byte加密金鑰
     * @param  PlainText    加密內容
     */
    public static byte[] EncryptAES(byte[] IV , byte[] KEY, byte[] PlainText) {

        try {
            AlgorithmParameterSpec Ivps = new IvParameterSpec(IV);
            SecretKeySpec Keys = new SecretKeySpec(KEY, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, Keys, Ivps);

            // Padding always adds bytes: 16 bytes of input give 32 bytes of output, and 20 bytes
            // also give 32.
            return cipher.doFinal(PlainText);
        }
        catch (Exception e) {
            // Any failure, such as an IV that is not 16 bytes or a key not 16, 24 or 32 bytes,
            // returns null instead of throwing, so callers must check for null.
            return null;
        }
    }


    /**
     * 以AES解密EncryptData，獲得PlainText，加密模式為AES/CBC/PKCS5Padding
     * @param  IV        16Byte加密參數
     * @param  KEY      16Byte或24Byte或32Byte加密金鑰
     * @param  EncryptData  解密內容
     */
    private static byte[] DecryptAES(byte[] IV , byte[] KEY, byte[] EncryptData) {

        try {
            AlgorithmParameterSpec Ivps = new IvParameterSpec(IV);
            SecretKeySpec Keys = new SecretKeySpec(KEY, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, Keys, Ivps);

            return cipher.doFinal(EncryptData);
        }
        catch (Exception e) {
            return null;
        }
    }
}
