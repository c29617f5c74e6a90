package unnamed

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.intl.LocaleList
import androidx.navigation.NavBackStackEntry
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.functions.Function4

class ComposeLambdaWrapper4(
    val kind: Byte,
) : Function4<Any?, Any?, Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? = when (kind.toInt()) {
        // Kind 0 is the compiled form of a composable content lambda: p3 is the Composer and p4
        // the changed flags. It draws an empty Box filling its bounds; the casts still fail if p1,
        // p2 or p4 has another type.
        0 -> {
            val anim = p1 as AnimatedContentScope
            val entry = p2 as NavBackStackEntry
            val intValue = p4 as Int
            val body: @Composable () -> Unit = { Box(Modifier.fillMaxSize()) }
            @Suppress("UNCHECKED_CAST")
            (body as (Composer, Int) -> Unit)(p3 as Composer, 0)
            Unit
        }
        else -> {
            p1 as CoroutineContext
            p2 as Context
            p4 as LocaleList
            throw UnsupportedOperationException("library-internal: PlatformSelectionBehaviors text classification")
        }
    }
}
