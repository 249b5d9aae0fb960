/*
 * Holds a DeviceProfileWriter, an int code and a Serializable payload, so the code and payload can
 * be passed on later from a Runnable.
 */
package androidx.profileinstaller;

import java.io.Serializable;

public final class a_2 implements Runnable {
    public final DeviceProfileWriter o;
    public final int p;
    public final Serializable q;

    public a_2(DeviceProfileWriter writer, int code, Serializable payload) {
        this.o = writer;
        this.p = code;
        this.q = payload;
    }

    @Override
    public final void run() {
        this.o.b.a(p, q);
    }
}
