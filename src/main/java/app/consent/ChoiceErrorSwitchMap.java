/*
 * Builds a table, indexed by ChoiceError ordinal, that a switch over ChoiceError reads to find its
 * numbered case.
 */
package app.consent;

import com.inmobi.cmp.model.ChoiceError;

public abstract class ChoiceErrorSwitchMap {
    // Maps ChoiceError ordinals to switch case labels.
    public static final int[] $SwitchMap$com$inmobi$cmp$model$ChoiceError;

    static {
        // The table has one slot per constant, so every ordinal is in range; unset slots stay 0.
        int[] map = new int[ChoiceError.values().length];
        // Only NETWORK_FILE_NOT_FOUND_ERROR gets case 1; every other constant reads 0, matching no
        // numbered case.
        map[ChoiceError.NETWORK_FILE_NOT_FOUND_ERROR.ordinal()] = 1;
        $SwitchMap$com$inmobi$cmp$model$ChoiceError = map;
    }
}
