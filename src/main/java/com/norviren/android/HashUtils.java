/*
 * Turns strings into hex digest text or random letters, reading algorithm names, charset names and
 * log messages from HASH_STRINGS, which the static block fills once during class initialisation.
 * hashPrimary and hashSecondary digest and then format through toHexFormatted, while hashFallback
 * renders through toHex. When the digest step fails, each hash method logs through NorvirenLogger
 * and returns null.
 */
package com.norviren.android;

import java.security.MessageDigest;
import java.util.Formatter;

final class HashUtils {
  private static final String[] HASH_STRINGS;

  // Each packed chunk is preceded by its length; its chars are XOR-ed with a 7-entry key.
  static {
    String[] decoded = new String[11];
    int count = 0;
    String[] packedParts = { "", "" };
    // Each part's first chunk length comes from this array, and later lengths are read from the
    // char after each chunk; the decoded strings fill the 11 slots in order.
    char[] firstChunkLengths = { '\n', '\t' };
    for (int part = 0; part < packedParts.length; part++) {
      String packed = packedParts[part];
      int packedLength = packed.length();
      char chunkLength = firstChunkLengths[part];
      int start = 0;
      while (true) {
        char[] chars = packed.substring(start, start + chunkLength).toCharArray();
        int index = 0;
        do {
          int key;
          switch (index % 7) {
            case 0:
              key = 61;
              break;
            case 1:
              key = 78;
              break;
            case 2:
              key = 37;
              break;
            case 3:
              key = 81;
              break;
            case 4:
              key = 4;
              break;
            case 5:
              key = 88;
              break;
            default:
              key = 126;
              break;
          }
          chars[index] = (char) (key ^ chars[index]);
          index++;
        } while (index < chars.length);
        decoded[count++] = new String(chars).intern();
        int next = start + chunkLength;
        if (next >= packedLength) {
          break;
        }
        chunkLength = packed.charAt(next);
        start = next + 1;
      }
    }
    HASH_STRINGS = decoded;
  }

  static String hashPrimary(String input) {
    String hashed = null;
    try {
      MessageDigest messageDigest = MessageDigest.getInstance(HASH_STRINGS[8]);
      messageDigest.reset();
      messageDigest.update(input.getBytes(HASH_STRINGS[3]));
      byte[] resultByte = messageDigest.digest();
      hashed = toHexFormatted(resultByte);
    } catch (Exception e) {
      NorvirenLogger.error(HASH_STRINGS[10] + input.substring(0, 6) + HASH_STRINGS[0], e);
    }
    return hashed;
  }

  static String hashSecondary(String input) {
    String hashed = null;
    try {
      MessageDigest hasher = MessageDigest.getInstance(HASH_STRINGS[2]);
      hasher.reset();
      hasher.update(input.getBytes(HASH_STRINGS[4]));
      byte[] digest = hasher.digest();
      hashed = toHexFormatted(digest);
    } catch (Exception e) {
      NorvirenLogger.error(HASH_STRINGS[10] + input.substring(0, 6) + HASH_STRINGS[9], e);
    }

    return hashed;
  }

  private static String toHexFormatted(byte[] bytes) {
    String hex;
    Formatter formatter = new Formatter();

    for (byte data : bytes) {
      // Every byte is formatted with the HASH_STRINGS[5] pattern into the one shared Formatter,
      // and a non-zero controlFlag ends the loop after the first byte.
      formatter = formatter.format(HASH_STRINGS[5], data);
      if (NorvirenProperties.controlFlag != 0) break;
    }

    hex = formatter.toString();
    formatter.close();
    return hex;
  }

  static String hashFallback(String input) {
    String hashed = null;
    try {
      MessageDigest hasher = MessageDigest.getInstance(HASH_STRINGS[1]);
      // getBytes() here uses the platform default charset, unlike the named charsets of the other
      // two hashes.
      hasher.update(input.getBytes());
      byte[] digest = hasher.digest();
      hashed = toHex(digest);
    } catch (Exception e) {
      NorvirenLogger.error(HASH_STRINGS[6] + input.substring(0, 6) + HASH_STRINGS[7], e);
    }

    return hashed;
  }

  /**
   * Produces random lowercase letters, one per input position: 97 plus a value from 0 to 25 gives
   * 'a' to 'z', and after replace the char at i is always the replacement. For example, "ab" might
   * give "qk", and a non-zero controlFlag stops after one letter.
   */
  static String randomizeChars(String input) {
    String result = "";

    for (int i = 0; i < input.length(); i++) {
      char toReplace = input.charAt(i);
      char replacement = (char) ((int) (Math.random() * 26) + 97);
      result += input.replace(toReplace, replacement).charAt(i);
      if (NorvirenProperties.controlFlag != 0) break;
    }

    return result;
  }

  static String toHex(byte[] buf) {
    StringBuilder sb = new StringBuilder();

    for (byte b : buf) {
      // Adding 0x100 forces three hex digits, and substring(1) then keeps two digits with any
      // leading zero. For example, 0x0A becomes 266, "10a" and then "0a", and -1 becomes 511,
      // "1ff" and then "ff".
      sb.append(Integer.toString((b & 0xFF) + 0x100, 16).substring(1));
    }

    return sb.toString();
  }
}
