/*
 * Two-argument function that ignores both arguments and always returns 1.
 */
package unnamed

object ConstantOneFunction : Function2<Any, Any, Int> {
    override fun invoke(p1: Any, p2: Any): Int = 1
}
