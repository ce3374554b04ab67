/*
 * Hashes a file with MD5 in 8 KB chunks, so a large file is never loaded whole into memory, and
 * formats the 16-byte digest as hex.
 */
package com.pelviria.utillibs.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5CheckUtil {

    /**
     * The file's MD5 as 32 lower-case hex digits.
     *
     * @throws RuntimeException when the file cannot be read
     */
    public static String calculateMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte is masked to 0..255 and padded to two digits, e.g. byte -1 becomes
                // "ff" and 10 becomes "0a", so 16 bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            throw new RuntimeException("Cannot hash " + file, e);
        }
    }
}
