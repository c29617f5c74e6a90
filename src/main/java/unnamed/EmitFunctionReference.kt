/*
 * Wraps a ValueCollector's suspending emit as a three-argument function object, so that a
 * collector, a value and a continuation can be passed where a suspending Function3 is expected.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendFunction
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.FunctionReferenceImpl

class EmitFunctionReference(arity: Int, owner: Class<*>, name: String, signature: String, flags: Int) : FunctionReferenceImpl(arity, owner, name, signature, flags), Function3<Any?, Any?, Continuation<Any?>?, Any?>, SuspendFunction {

    /**
     * The first argument is cast without a check, so a receiver that is not a ValueCollector
     * throws ClassCastException.
     */
    override fun invoke(p1: Any?, p2: Any?, cont: Continuation<Any?>?) = (p1 as ValueCollector<Any?>).emit(p2, cont)

    companion object {
        val EMIT_REFERENCE = EmitFunctionReference(
            3,
            ValueCollector::class.java,
            "emit",
            "emit(Ljava/lang/Object;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
            0
        )
    }
}
