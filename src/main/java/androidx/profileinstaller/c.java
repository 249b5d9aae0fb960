/*
 * Runs the profile installer off the calling thread in two stages, chosen by an int code. Code 0
 * only builds a single-thread executor and submits a second instance with code 1. Any other code
 * calls ProfileInstaller.b on whatever thread runs it.
 */
package androidx.profileinstaller;

import android.content.Context;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class c implements Runnable {
    public final int o;
    public final Context p;

    public c(Context context, int code) {
        this.o = code;
        this.p = context;
    }

    @Override
    public final void run() {
        Context context = this.p;
        switch (this.o) {
            case 0:
                // hand the work over to a single background thread
                new ThreadPoolExecutor(0, 1,
                        0, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue()).execute(new c(context, 1));
                return;
            default:
                // Every code other than 0 lands here, so code 1 from the branch above ends up on
                // the background thread.
                androidx.arch.core.executor.a_2 executor = new androidx.arch.core.executor.a_2(1);
                ProfileInstaller.DiagnosticsCallback callback = ProfileInstaller.a;
                // The final argument is always false in this path.
                ProfileInstaller.b(context, executor, callback, false);
                return;
        }
    }
}
