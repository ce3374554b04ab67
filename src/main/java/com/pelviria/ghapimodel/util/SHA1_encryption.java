package com.pelviria.ghapimodel.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The password hash the backend expects: SHA-1 of the UTF-8 text as 40 lower-case hex digits.
 */
public class SHA1_encryption {

    public static String getSHA1Encryption(String plain) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(plain.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
