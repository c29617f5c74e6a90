/*
 * Two constant filter lists built once at class load: rollTypes holds CURRENT_ROLL then ALL_ROLLS,
 * and allRollTypes holds only ALL_ROLLS.
 */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class RollTypes {
    public static final List rollTypes;
    public static final List allRollTypes;

    static {
        RollFilter[] filters = new RollFilter[2];
        filters[0] = RollFilter.CURRENT_ROLL;
        RollFilter allRolls = filters[1] = RollFilter.ALL_ROLLS;
        rollTypes = CollectionsKt.listOf(filters);
        allRollTypes = CollectionsKt.listOf(allRolls);
    }
}
