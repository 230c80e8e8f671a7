// Stand-in for the ad service's request (the ad service is not served here): it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    /** Reported to every listener, since the stand-in never has an ad to fill a request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
