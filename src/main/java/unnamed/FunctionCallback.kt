/*
 * Builds the film picker view when a host asks for a View from a Context, and links it to shared
 * Compose state. Each top bar height change becomes the list's top padding and is published
 * through topBarHeightPx. The overlay chrome colour is published through topBarTintArgb. The built
 * view is stored in pickerHolder, where other code can reach it.
 */
package unnamed

import android.content.Context
import android.view.View
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.selrotec.data.model.FilmModel

/**
 * Builds the film list of the create-roll screen and keeps it in [pickerHolder], reporting the top
 * bar's height and tint to [topBarHeightPx] and [topBarTintArgb].
 */
class FunctionCallback(
    private val onBack: () -> Unit,
    private val onCoverClick: (FilmModel, String?) -> Unit,
    private val favoritedIds: Set<String>,
    private val onToggleFavorite: (String) -> Unit,
    private val onSortChange: (String) -> Unit,
    private val pickerHolder: MutableState<Any?>,
    private val viewModel: FilmRollViewModel,
    private val isCreating: Boolean,
    private val introModel: MutableState<FilmModel?>,
    private val onTopBarAction: (String, String?, Boolean) -> Unit,
    private val topBarHeightPx: MutableIntState,
    private val topBarTintArgb: MutableIntState,
) : (Context) -> View {
    override fun invoke(context: Context): View {
        val view = FilmPickerView(context)
        // The list is padded first, so rows start under the bar, and the height is then published
        // for Compose.
        view.topBar.setOnHeightChanged { height: Int ->
            view.setListTopPadding(height)
            topBarHeightPx.intValue = height
        }
        // Only the second colour, the overlay, is kept; the first is ignored.
        view.onChromeColorsChanged = { _, overlay -> topBarTintArgb.intValue = overlay }
        // The holder is replaced on each call, so it always refers to the most recently built
        // view.
        pickerHolder.value = view
        return view
    }
}
