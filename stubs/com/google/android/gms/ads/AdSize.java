// Stand-in for the ad service's banner size (the ad service is not served here).
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
