package com.norviren.android;

public final class StringConstants {
  public static final int XOR_SEED = 0x70;
  public static final boolean ENABLED_FLAG = false;
  public static final String EMPTY_STRING = "";

  public static final String FIRST_STRING;
  public static final String SECOND_STRING;
  public static final String THIRD_STRING;

  // Each packed chunk is preceded by its length; its chars are XOR-ed with a 7-entry key.
  static {
    String[] decoded = new String[3];
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '\u0007';
    int start = 0;
    int count = 0;
    while (true) {
      char[] chars = packed.substring(start, start + chunkLength).toCharArray();
      int index = 0;
      do {
        int key;
        switch (index % 7) {
          case 0:
            key = 72;
            break;
          case 1:
            key = 98;
            break;
          case 2:
            key = 59;
            break;
          case 3:
            key = 58;
            break;
          case 4:
            key = 15;
            break;
          case 5:
            key = 94;
            break;
          default:
            key = 112;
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
    FIRST_STRING = decoded[0];
    SECOND_STRING = decoded[1];
    THIRD_STRING = decoded[2];
  }
}
