/*
 * Adapts a Deferred to the CallbackToFutureAdapter.Resolver contract, so a ListenableFuture can be
 * built around it. The stored deferred is handed to a listener together with the completer the
 * adapter supplies.
 */
package androidx.privacysandbox.ads.adservices.java.internal;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.JobSupport;

public final class a_2 implements CallbackToFutureAdapter.Resolver {

    public final Deferred a;

    public a_2(Deferred deferred) {
        this.a = deferred;
    }

    public final Object a(CallbackToFutureAdapter.Completer completer) {
        Deferred deferred = this.a;
        // The listener gets both the completer and the deferred, and is then registered on the
        // deferred through D.
        CoroutineAdapterKt$asListenableFuture$1$1 listener = new CoroutineAdapterKt$asListenableFuture$1$1(completer, deferred);
        ((JobSupport) deferred).D(false, true, listener);
        // The returned string is the label the adapter uses when describing the future it creates.
        return "Deferred.asListenableFuture";
    }
}
