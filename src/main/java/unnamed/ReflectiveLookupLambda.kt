/*
 * A zero-argument lambda whose kind picks what invoke returns: a main-thread Handler, a
 * reflectively found SQLiteDatabase method, true, or Unit. Any other kind throws
 * IllegalStateException. Reflection errors are caught by runCatching and become null.
 */
package unnamed

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteTransactionListener
import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

class ReflectiveLookupLambda(
    arity: Int,
    val kind: Byte,
) : Lambda<Any?>(arity), Function0<Any?> {

    /**
     * This constructor ignores its second argument and fixes the arity at 0.
     */
    constructor(kind: Byte, ignored: Any?) : this(0, kind)

    override fun invoke(): Any? = when (kind.toInt()) {
        0 -> Handler(Looper.getMainLooper())
        1 -> runCatching {
            // Kind 1 takes the Method held by threadSessionMethod and looks up
            // beginTransaction(int, SQLiteTransactionListener, int, CancellationSignal) on that
            // method's return type. A null at either step gives null.
            val type = SQLiteDatabaseReflection.threadSessionMethod.value as Method?
            type?.returnType?.getDeclaredMethod(
                "beginTransaction",
                Int::class.javaPrimitiveType,
                SQLiteTransactionListener::class.java,
                Int::class.javaPrimitiveType,
                CancellationSignal::class.java
            )
        }.getOrNull()
        2 -> runCatching {
            // isAccessible is set so the non-public getThreadSession method can be invoked by
            // later callers.
            SQLiteDatabase::class.java.getDeclaredMethod("getThreadSession").apply {
                isAccessible = true
            }
        }.getOrNull()
        3 -> true
        4 -> Unit
        5 -> Unit
        else -> throw IllegalStateException("Expedited WorkRequests require a Worker to provide an implementation for `getForegroundInfo()`")
    }

    /**
     * Shared instances for kinds 0 to 3. Each invoke computes its value again, so for example
     * every call on MAIN_HANDLER builds a new Handler.
     */
    companion object {
        @JvmField
        val MAIN_HANDLER = ReflectiveLookupLambda(arity = 0, kind = 0)

        @JvmField
        val BEGIN_TRANSACTION_METHOD = ReflectiveLookupLambda(arity = 0, kind = 1)

        @JvmField
        val GET_THREAD_SESSION_METHOD = ReflectiveLookupLambda(arity = 0, kind = 2)

        @JvmField
        val TRUE_PROVIDER = ReflectiveLookupLambda(arity = 0, kind = 3)
    }
}
