package okhttp3;

import kotlin.UInt;
import kotlin.jvm.functions.Function1;

public final class UIntArrayAccess {
    public static Object applyToElement(int[] array, int index, Function1 function1) throws ReflectiveOperationException {
        // The element is boxed as UInt, so function1 receives an object, not a raw int.
        // UIntArray's get and UInt's box-impl have names Java can't write: the element is read
        // directly and boxed through box-impl by reflection.
        return function1.invoke(UInt.class.getMethod("box-impl", int.class).invoke(null, array[index]));
    }
}
