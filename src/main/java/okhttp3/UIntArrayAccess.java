package okhttp3;

import kotlin.UInt;
import kotlin.UIntArray;
import kotlin.jvm.functions.Function1;

public final class UIntArrayAccess {
    public static Object applyToElement(int[] array, int index, Function1 function1) {
        // The element is boxed as UInt, so function1 receives an object, not a raw int.
        Object invoke = function1.invoke(UInt.box_impl(UIntArray.get_pVg5ArA(array, index)));
        return invoke;
    }
}
