/*
 * Maps each NorvirenPolicyEncryptor ordinal to a fixed case number from 1 to 4, and any slot not
 * set stays 0. Catching NoSuchFieldError means a constant missing at runtime leaves its slot 0.
 */
package com.norviren.android;

class PolicyEncryptorMap {
  static final int[] ORDINALS;

  static {
    ORDINALS = new int[NorvirenPolicyEncryptor.values().length];

    try {
      ORDINALS[NorvirenPolicyEncryptor.MD5.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {}

    try {
      ORDINALS[NorvirenPolicyEncryptor.SHA1.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {}

    try {
      ORDINALS[NorvirenPolicyEncryptor.SHA256.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {}

    try {
      ORDINALS[NorvirenPolicyEncryptor.AES.ordinal()] = 4;
    } catch (NoSuchFieldError ignored) {}
  }
}
