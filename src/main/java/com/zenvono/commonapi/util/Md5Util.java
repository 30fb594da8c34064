/*
 * Returns the MD5 digest of a string as 32 uppercase hex characters, or null if the MD5 algorithm
 * is unavailable.
 */
package com.zenvono.commonapi.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * @类名：Md5Util
 * @类路径：com.zenvono.commonapi.util.Md5Util
 */
public class Md5Util {

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static String md5(String s) {
        String md5Result = null;
        // Uses the platform default charset, so non-ASCII input hashes the bytes of that encoding.
        byte[] btInput = s.getBytes();
        try {
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            char[] str = new char[md.length * 2];
            int k = 0;
            for (int i = 0; i < md.length; i++) {
                byte byte0 = md[i];
                // High nibble first, then low nibble: byte 0xAB gives 'A' and then 'B'.
                str[k++] = HEX_DIGITS[byte0 >>> 4 & 0xf];
                str[k++] = HEX_DIGITS[byte0 & 0xf];
            }
            md5Result = new String(str);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5Result;
    }
}
