package security.crypto.des.util;

import java.security.MessageDigest;

/**
 * Derives the key text of the community protocol from a seed: mode 3 asks for a triple-DES key
 * of 3 x 8 = 24 characters. The characters are the hex digits of the MD5 of the seed, followed
 * by those of the MD5 of that hex text, so client and server get the same key from one seed.
 */
public class KeyUtil {

    public static String buildKey(String seed, int mode, String charset) {
        int length = mode * 8;
        StringBuilder key = new StringBuilder();
        String round = seed;
        try {
            while (key.length() < length) {
                round = hex(MessageDigest.getInstance("MD5").digest(round.getBytes(charset)));
                key.append(round);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("no key for charset " + charset, e);
        }
        return key.substring(0, length);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
