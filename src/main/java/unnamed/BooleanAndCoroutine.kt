/*
 * Suspend function returning the logical AND of its two Boolean arguments.
 */
package unnamed

class BooleanAndCoroutine : suspend (Boolean, Boolean) -> Boolean {
    override suspend fun invoke(first: Boolean, second: Boolean): Boolean {
        return first && second
    }
}
