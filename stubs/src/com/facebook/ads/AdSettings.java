/* Stand-in for the Facebook Audience Network SDK (ad services are not rebuilt here): AdSettings. */
package com.facebook.ads;

public class AdSettings {
    /**
     * Does nothing here; the SDK would register this device to receive test ads.
     */
    public static void addTestDevice(String deviceIdHash) {
    }
}
