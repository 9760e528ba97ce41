package com.norviren.android;

/**
 * How the SDK encodes policy data; the value saved in the properties is the ordinal.
 */
public enum NorvirenPolicyEncryptor {
    MD5, SHA1, SHA256, AES;

    public int getValue() {
        return ordinal();
    }

    /** The encryptor saved as value; an unknown value is MD5, the first. */
    public static NorvirenPolicyEncryptor valueOf(int value) {
        NorvirenPolicyEncryptor[] all = values();
        return value >= 0 && value < all.length ? all[value] : MD5;
    }
}
