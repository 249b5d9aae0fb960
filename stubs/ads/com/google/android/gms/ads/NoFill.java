/* Stand-in for the Google Mobile Ads SDK (not served on Maven Central): every load answers "no fill", nothing is ever shown. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Answers a request on the main thread, as the SDK does, with "no fill". */
public final class NoFill {
    private NoFill() {}

    private static LoadAdError error() {
        return new LoadAdError("No fill.");
    }

    public static void answer(AdLoadCallback<?> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(error()));
    }

    public static void answer(AdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(error()));
    }
}
