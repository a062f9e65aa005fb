/*
 * Hashes text to an MD5 digest written as 32 lowercase hex characters, encoding the input as UTF-8
 * first.
 */
package kd.fi.fatvs.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 数字员工加密工具
 */
public class FATVSEncryptUtil {

    /**
     * 字符串（UTF-8）的MD5，32位小写十六进制
     */
    public static String getMD5Str(String str) {
        try {
            // A null str fails here with NullPointerException before any hashing starts.
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each of the 16 digest bytes gives exactly two digits, and a negative byte such
                // as -1 prints as ff rather than with a sign.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
