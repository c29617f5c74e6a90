/*
 * Draws one pager page as a hero cover image using settings fixed at construction. The page number
 * picks the URL, and getOrNull yields null past the list's end; placeholder goes out as
 * reloadToken, onClick as onState.
 */
package unnamed

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale

internal class HeroCoverPagerContent(
    private val urls: List<String?>,
    private val useFit: Boolean,
    private val modifier: Modifier,
    private val placeholder: Int?,
    private val onClick: (Any?) -> Unit,
) {
    @Composable
    operator fun invoke(pageCount: PagerScope, page: Int) {
        heroCoverImage(
            url = urls.getOrNull(page),
            reloadToken = placeholder,
            modifier = modifier.fillMaxSize(),
            contentScale = if (useFit) ContentScale.Fit else ContentScale.Crop,
            onState = onClick,
        )
    }
}
