/*
 * Template for string ciphers: subclasses supply the byte-level encryption, and the final methods
 * turn text into bytes and encode or decode the ciphertext through ByteStringCodec.
 */
package com.zenvono.pay.utils;

import com.zenvono.pay.encrypt.ByteStringCodec;

public abstract class BaseCipher {

    protected abstract byte[] encryptBytes(byte[] bytes, byte[] key);

    protected abstract byte[] decryptBytes(byte[] text, byte[] key);

    public final String encrypt(String message, String key, String charset) {
        String result = null;
        try {
            // The message bytes use the platform default charset, and only the key uses charset.
            // Any exception yields null.
            result = ByteStringCodec.encode(encryptBytes(message.getBytes(), key.getBytes(charset)));
        }catch(Exception ignore) {}
        return result;
    }

    public final String decrypt(String ciphertext, String key, String charset) {
        String result = null;
        try {
            // Decrypted bytes are decoded with the key's charset. Failures are logged and return
            // null.
            result = new String(decryptBytes(ByteStringCodec.decode(ciphertext), key.getBytes(charset)), charset);
        }catch(Exception e) {
            LogUtil.e("SecurityUtil", e.toString());
        }
        return result;
    }

}
