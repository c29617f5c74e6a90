/*
 * Throws a GeneralSecurityException with the message; never returns normally.
 */
package unnamed

import java.security.GeneralSecurityException

object LimitErrors {
    @JvmStatic
    fun raise(message: String): Nothing = throw GeneralSecurityException(message)
}
