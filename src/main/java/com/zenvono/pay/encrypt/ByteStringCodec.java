/*
 * Converts bytes to Base64 text and back with NO_WRAP, so the text carries no line breaks.
 */
package com.zenvono.pay.encrypt;

import android.util.Base64;

/**
 * 字节数组与字符串互转(Base64)
 */
public class ByteStringCodec {

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
