// Stand-in for the Google Mobile Ads SDK's AdRequest (the real SDK can't be had here).
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    /**
     * Unlike the real Builder, this one takes no request options.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
