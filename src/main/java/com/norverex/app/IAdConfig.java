package com.norverex.app;

/**
 * Ad settings shared by the splash code.
 */
public interface IAdConfig {

    /** How the splash shows its ad; the remote setting holds the value. */
    enum SplashType {
        INTERSTITIAL("interstitial"), ICON("icon"), TEXT("text");

        private final String value;

        SplashType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** The type with this value; any other value is TEXT, the default of the setting. */
        public static SplashType getType(String value) {
            for (SplashType type : values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            return TEXT;
        }
    }
}
