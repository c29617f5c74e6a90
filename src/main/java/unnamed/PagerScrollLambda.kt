package unnamed

import androidx.compose.foundation.pager.PagerState

internal class PagerScrollLambda(
    private val kind: Byte,
    private val pagerState: PagerState?,
    private val page: Int
) {
    /**
     * Kind 1 throws when pagerState is null; any other kind silently skips a null state.
     */
    suspend fun invoke() {
        if (kind == 1.toByte()) {
            pagerState!!.animateScrollToPage(page)
        } else {
            pagerState?.animateScrollToPage(page)
        }
    }
}
