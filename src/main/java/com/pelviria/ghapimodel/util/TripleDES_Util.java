/*
 * Encrypts a string into Triple DES bytes and decrypts such bytes back into a string, both with
 * the same constant key, ECB mode and PKCS5 padding; a separate helper turns hex text into a byte
 * array.
 */
package com.pelviria.ghapimodel.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class TripleDES_Util {

    private static final String MagicKey = "REPLACE_WITH_24_BYTE_KEY";

    /**
     * The UTF-8 bytes of the key constant are used as the key directly; output is padded to whole
     * 8-byte blocks, so a 5-byte message yields 8 bytes and an 8-byte message yields 16.
     */
    public static byte[] encrypt(String message) throws Exception {
        byte[] keyByte = MagicKey.getBytes("UTF-8");

        final SecretKey key = new SecretKeySpec(keyByte, "DESede");
        final Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);

        final byte[] plainTextBytes = message.getBytes("utf-8");
        final byte[] cipherText = cipher.doFinal(plainTextBytes);
        return cipherText;
    }

    /**
     * Input must come from encrypt with the same key; a length that is not a multiple of 8 or bad
     * padding makes doFinal throw.
     */
    public static String decrypt(byte[] message) throws Exception {

        byte[] keyByte = MagicKey.getBytes("UTF-8");

        final SecretKey key = new SecretKeySpec(keyByte, "DESede");
        final Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);


        final byte[] plainText = cipher.doFinal(message);
        return new String(plainText, "UTF-8");
    }

    /**
     * Expects an even-length string, since each pair of characters fills one byte: "1f" gives 0x10
     * + 0x0F = 0x1F.
     */
    public static byte[] convertHexStringToByte(String src) {

        byte[] bytes = new byte[src.length() / 2];

        for (int i = 0; i < src.length(); i += 2) {
            byte high = (byte) (Character.digit(src.charAt(i), 16) << 4);
            byte low = (byte) Character.digit(src.charAt(i+1), 16);
            byte tmp = (byte) (high+low);
            bytes[i / 2] = tmp;
        }
        return bytes;
    }
}
