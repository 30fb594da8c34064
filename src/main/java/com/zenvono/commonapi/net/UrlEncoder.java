/*
 * Percent-encodes a string for form-style URL data in a named charset. Letters, digits, space,
 * '-', '_' and '.' pass through, with space written as '+'. Every run of other characters is
 * converted to bytes in the charset and written as %XX with uppercase hex.
 */
package com.zenvono.commonapi.net;

import java.io.CharArrayWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.BitSet;

/**
 * @类名：UrlEncoder
 * @类路径：com.zenvono.commonapi.net.UrlEncoder
 */
public class UrlEncoder {

    /**
     * Indexed by char value; chars above 255 are beyond the set bits, so get returns false and
     * they are encoded.
     */
    static BitSet SAFE_CHARS = new BitSet(256);

    /**
     * Initialize the safe character set.
     */
    static {
        int i;
        for (i = 'a'; i <= 'z'; i++) {
            SAFE_CHARS.set(i);
        }
        for (i = 'A'; i <= 'Z'; i++) {
            SAFE_CHARS.set(i);
        }
        for (i = '0'; i <= '9'; i++) {
            SAFE_CHARS.set(i);
        }
        //special char
        SAFE_CHARS.set(' ');
        SAFE_CHARS.set('-');
        SAFE_CHARS.set('_');
        SAFE_CHARS.set('.');
    }

    public static String encode(String s, String charsetName)
            throws UnsupportedEncodingException {
        StringBuffer out = new StringBuffer(s.length());
        CharArrayWriter charArrayWriter = new CharArrayWriter();
        // A null s has already failed at s.length() above; a null charset name throws
        // NullPointerException, and an illegal or unknown name becomes
        // UnsupportedEncodingException.
        if (charsetName == null) {
            throw new NullPointerException("charsetName");
        }
        Charset charset;
        boolean needToChange = false;
        try{
            charset = Charset.forName(charsetName);
        } catch (IllegalCharsetNameException e){
            throw new UnsupportedEncodingException(charsetName);
        } catch (UnsupportedCharsetException e){
            throw new UnsupportedEncodingException(charsetName);
        }
        for (int i = 0; i < s.length(); ) {
            char c = s.charAt(i);
            if (SAFE_CHARS.get(c)) {
                if (c == ' ') {
                    c = '+';
                    needToChange = true;
                }
                out.append(c);
                i++;
            } else {
                // Collects the whole run of consecutive unsafe chars before converting, so
                // multi-char sequences such as surrogate pairs become one byte sequence.
                do {
                    charArrayWriter.write(c);
                    // keep surrogate pairs together
                    if (c >= 0xD800 && c <= 0xDBFF) {
                        // A high surrogate with no low surrogate after it is written alone, and
                        // getBytes then substitutes the charset's replacement bytes for it.
                        if ((i + 1) < s.length()) {
                            int d = s.charAt(i + 1);
                            if (d >= 0xDC00 && d <= 0xDFFF) {
                                charArrayWriter.write(d);
                                i++;
                            }
                        }
                    }
                    i++;
                } while (i < s.length() && !SAFE_CHARS.get((c = s.charAt(i))));
                charArrayWriter.flush();
                String str = new String(charArrayWriter.toCharArray());
                byte[] ba = str.getBytes(charset);
                // Each byte gives two hex digits: for 'é' in UTF-8, the bytes 0xC3 and 0xA9 yield
                // "%C3%A9"; masking with 0xF discards the sign extension of negative bytes.
                for (int j = 0; j < ba.length; j++) {
                    out.append('%');
                    char ch = Character.forDigit((ba[j] >> 4) & 0xF, 16);
                    // converting to use uppercase letter as part of
                    // the hex value if ch is a letter.
                    if (Character.isLetter(ch)) {
                        ch -= caseDiff;
                    }
                    out.append(ch);
                    ch = Character.forDigit(ba[j] & 0xF, 16);
                    if (Character.isLetter(ch)) {
                        ch -= caseDiff;
                    }
                    out.append(ch);
                }
                charArrayWriter.reset();
                needToChange = true;
            }
        }
        // When nothing was replaced, as with "abc", the same instance that was passed in is
        // returned.
        return (needToChange ? out.toString() : s);
    }

    /**
     * Equals 32; subtracting it maps the lowercase hex letters from forDigit to uppercase.
     */
    static final int caseDiff = ('a' - 'A');
}
