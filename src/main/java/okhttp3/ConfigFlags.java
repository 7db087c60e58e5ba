/*
 * Declares an enabled flag, a zznm metadata value and an integer version.
 */
package okhttp3;

import com.google.android.gms.internal.measurement.zznm;

public interface ConfigFlags {
    boolean isEnabled();

    zznm getMetadata();

    int getVersion();
}
