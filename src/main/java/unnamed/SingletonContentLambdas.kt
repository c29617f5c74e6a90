package unnamed

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/**
 * Content lambdas of [ComposableSingletons], chosen by [kind]. Kind 0 is the refresh icon of the
 * device list's refresh button; no caller reads the other singletons.
 */
class SingletonContentLambdas(private val kind: Byte) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        val body: @Composable () -> Unit = when (kind.toInt()) {
            0 -> { { Icon(Icons.Filled.Refresh, contentDescription = null) } }
            else -> error("SingletonContentLambdas kind $kind has no caller")
        }
        @Suppress("UNCHECKED_CAST")
        (body as (Composer, Int) -> Unit)(composer, changed)
    }
}
