package com.norviren.android;

public interface NorvirenAppFirstLaunchListener {
    /**
     * Invoked when app first launch.
     */
    void onFirstLaunch();
}
