/*
 * Static throw helpers callable from Java: each builds an exception from the given message and
 * throws, never returning normally.
 */
package unnamed

import java.io.IOException

object Throwers {
    @JvmStatic
    fun throwIllegalArgument(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic
    fun throwIo(message: String): Nothing = throw IOException(message)

    @JvmStatic
    fun throwSecurity(message: String): Nothing = throw IllegalArgumentException(message)
}
