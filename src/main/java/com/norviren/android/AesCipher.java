package com.norviren.android;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
  private static final String[] CIPHER_STRINGS;

  // Each packed chunk is preceded by its length; its chars are XOR-ed with a 7-entry key.
  static {
    String[] decoded = new String[6];
    int count = 0;
    String[] packedParts = { "", "" };
    char[] firstChunkLengths = { '\u0003', '\u0003' };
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
              key = 109;
              break;
            case 1:
              key = 20;
              break;
            case 2:
              key = 117;
              break;
            case 3:
              key = 27;
              break;
            case 4:
              key = 124;
              break;
            case 5:
              key = 53;
              break;
            default:
              key = 14;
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
    CIPHER_STRINGS = decoded;
  }

  public static SecretKey generateKey() {
    SecretKey secretKey;
    try {
      SecureRandom secureRandom = new SecureRandom();
      KeyGenerator keyGenerator = KeyGenerator.getInstance(CIPHER_STRINGS[4]);
      keyGenerator.init(secureRandom);
      secretKey = keyGenerator.generateKey();
    } catch (Exception e) {
      secretKey = new SecretKeySpec(Base64.decode(CIPHER_STRINGS[1], Base64.URL_SAFE), CIPHER_STRINGS[0]);
    }

    return secretKey;
  }

  public static String generateKeyBase64() {
    String keyBase64;
    try {
      SecretKey secretKey = generateKey();
      keyBase64 = Base64.encodeToString(secretKey.getEncoded(), Base64.URL_SAFE);
    } catch (Exception e) {
      keyBase64 = CIPHER_STRINGS[5];
    }

    return keyBase64;
  }

  private static Cipher createCipher(boolean encrypt, SecretKeySpec keySpec) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
    Cipher cipher = Cipher.getInstance(CIPHER_STRINGS[2]);
    int mode = NorvirenProperties.controlFlag != 0 ? (encrypt ? 1 : 0) : (encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE);
    cipher.init(mode, keySpec);
    return cipher;
  }

  private static SecretKeySpec decodeKey(String encodedKey) {
    return new SecretKeySpec(Base64.decode(encodedKey, Base64.URL_SAFE), CIPHER_STRINGS[0]);
  }

  public static byte[] decrypt(byte[] encrypted, String encodedKey) {
    byte[] decrypted;
    try {
      SecretKeySpec keySpec = decodeKey(encodedKey);
      Cipher cipher = createCipher(false, keySpec);
      decrypted = cipher.doFinal(encrypted);
    } catch (Throwable error) {
      throw rethrowUnchecked(error);
    }

    return decrypted;
  }

  public static byte[] decryptBase64(String encodedData, String encodedKey) {
    byte[] value;
    try {
      byte[] encoded = encodedData.getBytes(CIPHER_STRINGS[3]);
      byte[] decoded = Base64.decode(encoded, Base64.URL_SAFE);
      value = decrypt(decoded, encodedKey);
    } catch (Throwable error) {
      throw rethrowUnchecked(error);
    }

    return value;
  }

  public static byte[] encrypt(byte[] data, String encodedKey) {
    byte[] encrypted;
    try {
      SecretKeySpec keySpec = decodeKey(encodedKey);
      Cipher cipher = createCipher(true, keySpec);
      encrypted = cipher.doFinal(data);
    } catch (Throwable error) {
      throw rethrowUnchecked(error);
    }

    return encrypted;
  }

  public static String encryptBase64(byte[] decrypted, String encodedKey) {
    byte[] encrypted = encrypt(decrypted, encodedKey);
    return Base64.encodeToString(encrypted, Base64.URL_SAFE);
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable error) throws T {
    throw (T) error;
  }
}
