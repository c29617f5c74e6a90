package unnamed

import androidx.compose.runtime.Composer

/** Content lambdas 28 and 29 of [ComposableSingletons]; no caller reads those singletons. */
class ComposableContentLambdas(private val kind: Byte) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int): Unit =
        error("ComposableContentLambdas kind $kind has no caller")
}
