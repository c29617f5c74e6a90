/*
 * Suspend function object that animates a pager to a fixed page; the kind byte decides how a null
 * pager state is handled.
 */
package unnamed

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

internal class PagerScrollLambda(
    private val kind: Byte,
    private val pagerState: PagerState?,
    private val page: Int
) : suspend (CoroutineScope) -> Unit {
    /** The form PagerScrollAction launches: state, page, an unused continuation, then the kind. */
    constructor(pagerState: PagerState?, page: Int, @Suppress("UNUSED_PARAMETER") completion: Any?, kind: Byte) : this(kind, pagerState, page)

    /**
     * The coroutine scope is ignored.
     */
    override suspend fun invoke(scope: CoroutineScope) = invoke()

    suspend fun invoke() {
        // Kind 1 requires a non-null state and throws NullPointerException otherwise; any other
        // kind skips the scroll when the state is null.
        if (kind == 1.toByte()) {
            pagerState!!.animateScrollToPage(page)
        } else {
            pagerState?.animateScrollToPage(page)
        }
    }
}
