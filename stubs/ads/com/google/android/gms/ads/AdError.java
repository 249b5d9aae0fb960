/* Stand-in for the Google Mobile Ads SDK (not served on Maven Central): every load answers "no fill", nothing is ever shown. */
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
