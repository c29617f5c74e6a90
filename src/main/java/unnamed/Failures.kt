package unnamed

import java.io.IOException

/** Shared throws for unreadable data and for a `when` that met a value it has no branch for. */
object Failures {
    fun raise(message: String): Nothing = throw IOException(message)

    fun noWhenBranchMatched(): Nothing = throw NoWhenBranchMatchedException()
}
