/*
 * Reads the sun.misc.Unsafe instance reflectively, packaged as a PrivilegedExceptionAction for
 * privileged execution.
 */
package okhttp3;

import java.lang.reflect.Field;
import java.security.PrivilegedExceptionAction;

import sun.misc.Unsafe;

public final class UnsafeFetcher implements PrivilegedExceptionAction {
    @Override
    public final Object run() throws Exception {
        int i = 0;
        Field[] declaredFields = Unsafe.class.getDeclaredFields();
        while (i < declaredFields.length) {
            Field field = declaredFields[i];
            field.setAccessible(true);
            // Fields are read with a null receiver, as static values; the first Unsafe value found
            // is returned, otherwise null.
            Object obj = field.get(null);
            if (!Unsafe.class.isInstance(obj)) {
                i++;
            } else {
                return obj;
            }
        }
        return null;
    }
}
