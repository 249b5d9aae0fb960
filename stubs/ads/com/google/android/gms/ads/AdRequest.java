/* Stand-in for the Google Mobile Ads SDK (not served on Maven Central): every load answers "no fill", nothing is ever shown. */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {}

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
