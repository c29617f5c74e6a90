/*
 * Exposes SelectTimeoutState.register as a three-argument function object, REGISTER. Invoking it
 * completes the select immediately with Unit when timeMillis is zero or negative. Otherwise it
 * schedules a timeout through the context's delay support and stores the returned handle on the
 * select.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SelectRegisterReference(
		arity: Int, owner: Class<*>, name: String, signature: String, flags: Int) : FunctionReferenceImpl(arity, owner, name, signature, flags),
		Function3<Any?, Any?, Any?, Any?> {

	companion object {

		/**
		 * Function reference to register of [SelectTimeoutState].
		 */
		@JvmField
		val REGISTER = SelectRegisterReference(3, SelectTimeoutState::class.java, "register",
				"register(Lkotlinx/coroutines/selects/SelectInstance;Ljava/lang/Object;)V", 0)
	}

	override operator fun invoke(
			p1: Any?,
			p2: Any?,
			p3: Any?): Any? {
		// The third argument is ignored, and a first or second argument of another type throws
		// ClassCastException.
		val state = p1 as SelectTimeoutState
		val select = p2 as SelectInstance<*>
		val timeMillis = state.timeMillis
		if (timeMillis <= 0L) {
			select.result = Unit
		} else {
			val action = TaggedAction(select, state, 14.toByte())
			val context: CoroutineContext = select.context
			select.disposableHandle = delayOf(context).scheduleTimeout(timeMillis, action, context)
		}
		return Unit
	}
}
