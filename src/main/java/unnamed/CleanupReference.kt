/*
 * Wraps a receiver as a no-argument callback that runs one of two cleanups chosen by kind: kind 0
 * calls n() on the receiver, and any other kind shuts down a RoomDatabase receiver.
 */
package unnamed

import androidx.room.RoomDatabase
import kotlinx.coroutines.cancel
import kotlin.jvm.internal.FunctionReferenceImpl

/** Function reference shared by two targets; [kind] selects which one is invoked. */
internal class CleanupReference(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val kind: Byte,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags),
    () -> Unit {
    override fun invoke() {
        // The receiver cast throws ClassCastException if kind does not match the receiver's actual
        // type.
        when (kind.toInt()) {
            0 ->
                (receiver as u71).n()
            else -> {
                val database = receiver as RoomDatabase
                database.coroutineScope.cancel(null)
                database.tracker
                database.connectionManager.connectionPool.close()
            }
        }
    }
}
