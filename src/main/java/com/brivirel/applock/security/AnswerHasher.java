/*
 * Turns a string into the SHA-256 digest of its UTF-8 bytes, written as 64 lower-case hex
 * characters, so equal inputs always give equal text.
 */
package com.brivirel.applock.security;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One-way hash for the PIN and the secret answer, as lower-case hex.
 */
public class AnswerHasher {

    public static String hash(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest(value.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // The mask turns a negative byte such as -1 into 255 so it prints as ff, and %02x
                // pads a small value such as 10 to 0a, so every byte takes exactly two characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Both checked exceptions are rethrown unchecked, so callers need no catch block.
            throw new IllegalStateException(e);
        }
    }
}
