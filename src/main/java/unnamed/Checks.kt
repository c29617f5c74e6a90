/*
 * Throwing helpers; the first four return Nothing, so no code after their call runs.
 */
package unnamed

import kotlin.UninitializedPropertyAccessException

object Checks {
    @JvmStatic
    fun fail(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic
    fun requireFailed(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic
    fun checkFailed(message: String): Nothing = throw IllegalStateException(message)

    /**
     * Builds the lateinit-style message from the property name.
     */
    @JvmStatic
    fun throwUninitialized(propertyName: String): Nothing =
        throw UninitializedPropertyAccessException("lateinit property $propertyName has not been initialized")

    /**
     * A null value throws NullPointerException whose message is name.
     */
    @JvmStatic
    fun <T> checkNotNull(value: T?, name: String): T = value ?: throw NullPointerException(name)
}
