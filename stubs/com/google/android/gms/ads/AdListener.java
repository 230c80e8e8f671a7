// Stand-in for the ad service's listener (the ad service is not served here): only the callbacks
// that the app overrides; the stand-in ad views report a failed load and never open an ad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
