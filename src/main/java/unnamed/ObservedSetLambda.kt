/*
 * Suspend lambda with two behaviours chosen by variant. Variant 0 runs SyncTaskLambda on the scope
 * immediately and returns its result, giving an empty set when the scope is closed or an
 * SQLException is thrown. Any other variant runs ChangeDispatchLambda and returns Unit.
 */
package unnamed

import android.database.SQLException

class ObservedSetLambda(
    private val onFieldNames: FlowCollectorOwner,
    private val variant: Byte,
) : suspend (CoroutineScope3) -> Any? {
    override suspend fun invoke(p1: CoroutineScope3): Any? {
        if (variant.toInt() == 0) {
            if (p1.isClosed()) {
                return emptySet<Any>()
            }
            try {
                val x = SyncTaskLambda(onFieldNames, null, 1);
                return p1.execute(DispatchMode.IMMEDIATE, x)
            } catch (e: SQLException) {
                return emptySet<Any>()
            }
        } else if (p1.isClosed()) {
            return Unit
        } else {
            val y = ChangeDispatchLambda(onFieldNames, p1, null);
            p1.execute(DispatchMode.IMMEDIATE, y)
            return Unit;
        }
    }
}
