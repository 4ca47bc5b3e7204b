/*
 * Hashes a string with MD5 and returns the digest, read as a positive BigInteger, in base 16.
 */
package app.update;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string as lower-case hex, like TraiteDao.generateHashKey (BigInteger drops leading
 * zeros).
 */
public class HashUtils {

    public static String generateHashKey(String input) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        md.update(input.getBytes(), 0, input.length());
        // A digest whose first byte is 0x0F yields 31 hex digits instead of 32.
        return new BigInteger(1, md.digest()).toString(16);
    }
}
