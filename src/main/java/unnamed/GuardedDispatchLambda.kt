package unnamed

import java.util.concurrent.Callable

import kotlin.jvm.internal.Lambda

/**
 * One-argument callback whose behaviour is chosen by [kind]; [payload] is the captured value.
 */
class GuardedDispatchLambda(
	@JvmField val kind: Byte,
	@JvmField val payload: Any?
) : Lambda<Any?>(1), (Any?) -> Any? {

	public override fun invoke(p0: Any?): Any? {
		// Printed in place of an element that is the owning collection itself
		val selfLabel = "(this)"
		// Kinds 3, 4 and any unlisted kind render the element as text. An element that is the
		// payload itself (compared by identity) prints the label instead of recursing into its own
		// toString.
		return when (kind) {
			(0).toByte() -> (this.payload as Callable<*>).call()
			(1).toByte() -> (this.payload as PathResultHandler).onPathResult(p0 as PathItem, "listRecursively")
			(2).toByte() -> {
				(this.payload as CancellableTask).cancel(false)
				Unit
			}
			(3).toByte() -> if (p0 !== this.payload) p0.toString() else selfLabel
			(4).toByte() -> if (p0 !== this.payload) p0.toString() else selfLabel
			(5).toByte() -> {
				(this.payload as ChangeDispatcher).dispatch(p0 as ChangeEvent)
				Unit
			}
			(6).toByte() -> {
				(this.payload as StateHolder).current = p0 as StateValue
				Unit
			}
			(7).toByte() -> (this.payload as Transformer).transform(p0 as InputItem)
			else -> if (p0 !== this.payload) p0.toString() else selfLabel
		}
	}
}
