/* Stand-in for the Google Mobile Ads SDK (not served on Maven Central): every load answers "no fill", nothing is ever shown. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(LoadAdError error) {}
}
