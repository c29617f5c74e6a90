/*
 * Applies a fixed set of callbacks and display settings to a CameraPickerView when invoked as a
 * function on it. Callbacks are reassigned on every call, but redraws are limited. refreshUi runs
 * when enabled flips, and again when a string key built from the display values differs from the
 * key kept on the view. Applying the same values twice therefore redraws nothing the second time.
 */
package unnamed

import com.selrotec.data.model.FilmModel

@Suppress("UNCHECKED_CAST")
class ListStateBinder(
    val onCancel: () -> Unit,
    val onSearch: () -> Unit,
    val onDone: () -> Unit,
    val onModelSelected: (Any?, Any?) -> Unit,
    val onModelAdded: (Any?, Any?, Any?) -> Unit,
    val onSearchRequested: (Any?, Any?, Any?, Any?) -> Unit,
    val onListUpdated: (Any?) -> Unit,
    val onModelRemoved: (Any?) -> Unit,
    val onSelectionChanged: (Any?) -> Unit,
    val onHeaderClick: ((Any?) -> Unit)?,
    val onMenuClick: ((Any?) -> Unit)?,
    val onItemAction: (Any?, Any?) -> Unit,
    val enabled: Boolean,
    val onListSelectionChanged: ((Any?) -> Unit)?,
    val allModels: List<Any?>,
    val compact: Boolean,
    val title: String?,
    val showCounts: Boolean,
    val subtitle: String?,
    val sortedItems: List<Any?>,
    val pinnedItems: List<Any?>,
    val hiddenItems: List<Any?>,
    val loadingMore: Boolean,
    val searchFailed: Boolean,
    val searchText: String,
    val cancelLabel: String?,
    val showCustomEntry: Boolean,
    val uiMode: Int
) : Function1<CameraPickerView, Unit> {
    override operator fun invoke(p1: CameraPickerView) {
        p1.onCancelCallback = onCancel
        p1.onSearchCallback = onSearch
        p1.onDoneCallback = onDone
        p1.onModelSelected = onModelSelected
        p1.onModelAdded = onModelAdded
        p1.onSearchRequested = onSearchRequested
        p1.onListUpdated = onListUpdated
        p1.onModelRemoved = onModelRemoved
        p1.onSelectionChanged = onSelectionChanged
        p1.onHeaderClick = onHeaderClick
        p1.onMenuClick = onMenuClick
        p1.onItemAction = onItemAction
        p1.onListSelectionChanged = onListSelectionChanged
        // Redraws only when enabled actually changes, so an unchanged flag costs no refresh.
        if (p1.enabled != enabled) {
            p1.enabled = enabled
            p1.refreshUi()
        }
        // The sorted list is taken once, and again whenever the count display changes
        if (!p1.sortedInitialized || p1.showCounts != showCounts) {
            // This check reads the view's previous showCounts, so it must stay before showCounts
            // is assigned below. distinct keeps first occurrences in order, so [a, b, a] is stored
            // as [a, b].
            p1.sortedItems = sortedItems.distinct()
            p1.sortedInitialized = true
        }
        p1.allModels = allModels as List<FilmModel>
        p1.compact = compact
        p1.title = title
        p1.showCounts = showCounts
        p1.subtitle = subtitle
        p1.pinnedItems = pinnedItems
        p1.hiddenItems = hiddenItems
        p1.loadingMore = loadingMore
        p1.searchFailed = searchFailed
        p1.searchText = searchText
        p1.cancelLabel = cancelLabel
        p1.isConfigured = true
        p1.showCustomEntry = showCustomEntry
        p1.uiMode = uiMode
        // The theme flag goes into the transform for allModels, so switching between dark and
        // light changes the key even when the models are equal.
        val dark = SelrotecUtils3.isDarkTheme(p1.context)
        // Fields are joined with | and lists with commas. The key uses the raw sortedItems rather
        // than the deduplicated copy, and isConfigured appears as the literal true. For example,
        // compact false and title null add |false|null.
        val key = allModels.joinToString(",", transform = ContentTransitionOrKey(1, dark) as (Any?) -> CharSequence) + "|" + compact + "|" + title +
            "|" + showCounts + "|" + subtitle + "|" + sortedItems.joinToString(",") + "|" +
            hiddenItems.joinToString(",", transform = ItemKeyLambda(18)) + "|" +
            pinnedItems.joinToString(",", transform = ItemKeyLambda(19)) + "|" + loadingMore + "|" + searchFailed +
            "|" + searchText + "|" + cancelLabel + "|true|" + showCustomEntry + "|" + uiMode
        if (key != p1.uiKey) {
            p1.uiKey = key
            p1.refreshUi()
        }
    }
}
