/*
 * Emits into a ValueCollector the result of calling a wrapped suspend function, unpacking the
 * incoming value into that function's arguments according to kind.
 */
package unnamed

class CollectingSuspendLambda(
    val kind: Byte,
    val function: Function<*>,
) : suspend (ValueCollector<Any?>, Any?) -> Unit {
    // kind selects the arity of function; array values carry its arguments
    override suspend fun invoke(
        collector: ValueCollector<Any?>,
        value: Any?,
    ) {

        // Kind 0 passes value through unchanged. Kinds 1, 2 and 3 spread an array into three, four
        // and five arguments. Any other kind spreads it into two.
        when (kind.toInt()) {
            0 -> collector.emit((function as suspend (Any?) -> Any?).invoke(value))
            1 -> {
                // For example, with kind 1 and value arrayOf(a, b, c), function(a, b, c) is
                // called. Value must be an Array with at least three elements, or the cast or the
                // index fails.
                val pair = value as Array<*>
                collector.emit(
                    (function as suspend (Any?, Any?, Any?) -> Any?)(pair[0], pair[1], pair[2])
                )
            }
            2 -> {
                val pair = value as Array<*>
                collector.emit(
                    (function as suspend (Any?, Any?, Any?, Any?) -> Any?)
                        .invoke(pair[0], pair[1], pair[2], pair[3])
                )
            }
            3 -> {
                val args = value as Array<*>
                collector.emit(
                    (function as suspend (Any?, Any?, Any?, Any?, Any?) -> Any?)
                        .invoke(args[0], args[1], args[2], args[3], args[4])
                )
            }
            else -> {
                val pair = value as Array<*>
                // Only the first two array elements are read here; any further elements are
                // ignored.
                collector.emit((function as suspend (Any?, Any?) -> Any?)(pair[0], pair[1]))
            }
        }
    }
}
