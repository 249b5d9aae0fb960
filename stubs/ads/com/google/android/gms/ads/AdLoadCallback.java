/* Stand-in for the Google Mobile Ads SDK (not served on Maven Central): every load answers "no fill", nothing is ever shown. */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {}

    public void onAdFailedToLoad(LoadAdError error) {}
}
