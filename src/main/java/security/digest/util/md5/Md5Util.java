package security.digest.util.md5;

import java.security.MessageDigest;

/** The MD5 of a text in the given charset, as 32 lower-case hex digits; it signs requests. */
public class Md5Util {

    public static String encode(String text, String charset) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(charset));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
