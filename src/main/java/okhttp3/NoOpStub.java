/*
 * A zzxk with no behavior; DEFAULT shares one instance, ignoring its int.
 */
package okhttp3;

import com.google.android.gms.internal.cast.zzxk;

public final class NoOpStub implements zzxk {
    public static final zzxk DEFAULT = new NoOpStub(0);

    public NoOpStub() {}

    public NoOpStub(int i) {}
}
