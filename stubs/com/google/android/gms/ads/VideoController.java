/*
 * Stand-in for Google Mobile Ads' VideoController: no ad carries video here.
 */
package com.google.android.gms.ads;

public class VideoController {
    public boolean hasVideoContent() {
        return false;
    }
}
