/*
 * Turns a string into the lowercase hex form of its SHA-1 digest, 40 characters long, using
 * ISO-8859-1 bytes. On any failure it logs the error and returns null.
 */
package com.brivirel.appmessages;

import android.util.Log;

import java.security.MessageDigest;

class Sha1Hasher {
    public static String hash(final String input) {
        return sha1(input);
    }

    private static String toHex(byte[] buf) {
        StringBuffer strBuf = new StringBuffer();
        for (int i = 0; i < buf.length; ++i) {
            // The high nibble is emitted first, so byte 0x3F gives '3' and then 'f'.
            int first = (buf[i] >>> 4) & 0x0f;
            int second = 0;
            // two passes per byte: high nibble, then low nibble
            do {
                if (first >= 0 && first <= 9) {
                    strBuf.append((char)(48 + first));
                } else {
                    // 48 is '0' and 97 is 'a', so nibble values 10 to 15 map to the letters a to
                    // f.
                    strBuf.append((char)(97 + (first - 10)));
                }

                first = buf[i] & 0x0f;
            } while (second++ < 1);
        }

        return strBuf.toString();
    }

    private static String sha1(final String input) {
        try {
            MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
            // ISO-8859-1 encodes each char as exactly one byte, so input.length() equals the byte
            // count being hashed.
            mDigest.update(input.getBytes("iso-8859-1"), 0, input.length());
            byte[] sha1hash = mDigest.digest();
            return toHex(sha1hash);
        } catch (Exception e) {
            Log.i("ODIN", "Error generating generating SHA-1: ",e);
        }

        return null;
    }
}
