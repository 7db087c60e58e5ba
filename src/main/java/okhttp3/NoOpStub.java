package okhttp3;

import com.google.android.gms.internal.cast.zzxk;

public final class NoOpStub implements zzxk {
    public static final zzxk DEFAULT;

    static {
        // Shared instance built with the int constructor, which ignores its argument.
        DEFAULT = new NoOpStub(0);
    }

    public NoOpStub() {}

    public NoOpStub(int i) {}
}
