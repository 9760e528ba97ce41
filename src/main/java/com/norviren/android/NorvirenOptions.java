/*
 * Keeps the constructor's values for the SDK to read back through getters. Only the first-launch
 * listener list can change after construction.
 */
package com.norviren.android;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings an app starts the SDK with (Norviren.initialize).
 */
public final class NorvirenOptions {
    private final String devKey;
    private final NorvirenPolicyEncryptor policyEncryptor;
    private final boolean policyDataEnabled;
    private final boolean retrieveDeviceIdEnabled;
    private final boolean enableLogging;
    /**
     * Starts empty, and no constructor argument fills it.
     */
    private final List<NorvirenAppFirstLaunchListener> firstLaunchListeners = new ArrayList<>();

    public NorvirenOptions(String devKey, NorvirenPolicyEncryptor policyEncryptor, boolean policyDataEnabled,
                           boolean retrieveDeviceIdEnabled, boolean enableLogging) {
        this.devKey = devKey;
        this.policyEncryptor = policyEncryptor;
        this.policyDataEnabled = policyDataEnabled;
        this.retrieveDeviceIdEnabled = retrieveDeviceIdEnabled;
        this.enableLogging = enableLogging;
    }

    /** A switch named by the SDK, read from the system properties; defaultValue when it isn't set. */
    public static boolean getProperty(String name, boolean defaultValue) {
        String value = System.getProperty(name);
        // Boolean.parseBoolean is true only for "true", ignoring case, so a set value such as "1"
        // or "yes" gives false rather than defaultValue.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public String getDevKey() {
        return devKey;
    }

    public NorvirenPolicyEncryptor getPolicyEncryptor() {
        return policyEncryptor;
    }

    public boolean isPolicyDataEnabled() {
        return policyDataEnabled;
    }

    public boolean isRetrieveDeviceIdEnabled() {
        return retrieveDeviceIdEnabled;
    }

    public boolean isEnableLogging() {
        return enableLogging;
    }

    public List<NorvirenAppFirstLaunchListener> getFirstLaunchListeners() {
        // Returns the list itself, not a copy, so listeners added through it are kept in these
        // options.
        return firstLaunchListeners;
    }
}
