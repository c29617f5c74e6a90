/*
 * Bundles several Android and media callback interfaces into one object so that one class can
 * stand in for many small listeners. The byte kind decides what target and payload hold, and each
 * callback casts them to match. For window insets, kind picks a screen and a root view: the top
 * inset goes to that screen's bar and the bottom inset to the root's padding. For popup menus,
 * kind picks the list, adapter or activity against which the clicked item's id is matched. As a
 * future resolver, target is an executor and payload a block whose result or thrown error
 * completes the future.
 */
package unnamed

import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.PopupMenu
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.os.CancellationSignal
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.media3.common.FlagSet
import androidx.media3.common.util.Consumer
import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.MediaSourceEventListener
import com.selrotec.NativeBaiduBrowserActivity
import com.selrotec.NativeBaiduManageActivity
import com.selrotec.NativeCloudSyncSettingsActivity
import com.selrotec.NativeConfirmOrderActivity
import com.selrotec.NativeMyOrdersActivity
import com.selrotec.NativePendingOrderDetailActivity
import com.selrotec.NativeSelectFilmRollActivity
import com.selrotec.NativeSettingsActivity
import com.selrotec.NativeWebDAVBrowserActivity
import com.selrotec.NativeWebDAVManageActivity
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.FilmModel
import com.selrotec.data.repository.FilmRollSortOption
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Shared callback object; [kind] selects which of the implemented callbacks
 * is served and how [target] and [payload] are interpreted.
 */
class EventRouter(
    @JvmField val target: Any?,
    @JvmField val payload: Any?,
    @JvmField val kind: Byte
) :
    ListenerSet.Event<AnalyticsListener>,
    ListenerSet.IterationFinishedEvent<AnalyticsListener>,
    CallbackToFutureAdapter.Resolver<Any?>,
    Consumer<MediaSourceEventListener>,
    OnApplyWindowInsetsListener,
    PopupMenu.OnMenuItemClickListener,
    CancellationSignal.OnCancelListener {

    override fun invoke(listener: AnalyticsListener, flags: FlagSet) {
        throw UnsupportedOperationException("library-internal: DefaultAnalyticsCollector.z")
    }

    /**
     * Runs the payload block on the executor held in target and completes the future with the
     * block's return value, or with whatever it throws. The cancellation listener runs inline
     * through Runnable::run and only sets a flag. A block that has not started yet is then
     * skipped, but a block that is already running is not interrupted. The returned Unit is only
     * the tag the adapter keeps to describe the future.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        val executor = target as Executor
        val block = payload as () -> Any?
        val cancelled = AtomicBoolean(false)
        completer.addCancellationListener({ cancelled.set(true) }, Runnable::run)
        executor.execute {
            // If the future was cancelled before the task ran, the completer is left alone,
            // because the future is already finished.
            if (!cancelled.get()) {
                try {
                    completer.set(block())
                } catch (e: Throwable) {
                    completer.setException(e)
                }
            }
        }
        return Unit
    }

    override fun accept(listener: MediaSourceEventListener) {
        throw UnsupportedOperationException("library-internal: MediaSourceEventListener.EventDispatcher.d")
    }

    override fun invoke(listener: AnalyticsListener) {
        throw UnsupportedOperationException("library-internal: DefaultAnalyticsCollector event lambdas")
    }

    /**
     * Each branch sends the top inset to the screen's bar and the bottom inset to the root view,
     * then returns WindowInsetsCompat.CONSUMED. kind picks the cast for target and payload, so a mismatched pair throws
     * ClassCastException.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val mode = kind
        val root = payload
        val host = target
        // Kinds 16, 17 and 22 and the else branch expect an activity with a topBar. Kind 18 takes
        // a NativeTopBar itself as host, and 25 sets padding on navigationBar instead. Any kind
        // not listed falls into the else branch, so it must come with a NativeWebDAVManageActivity
        // and a LinearLayout, or the casts throw.
        when (mode.toInt()) {
            16 -> {
                val screen = host as NativeBaiduManageActivity
                val container: View = root as LinearLayout
                val systemInsets = insets.getInsets(519)
                screen.topBar.applyTopInset(systemInsets.top)
                container.setPadding(0, 0, 0, systemInsets.bottom)
                return WindowInsetsCompat.CONSUMED
            }
            17 -> {
                val settings = host as NativeCloudSyncSettingsActivity
                val container: View = root as FrameLayout
                val systemInsets = insets.getInsets(519)
                settings.topBar.applyTopInset(systemInsets.top)
                container.setPadding(0, 0, 0, systemInsets.bottom)
                return WindowInsetsCompat.CONSUMED
            }
            18 -> {
                val toolbar = host as NativeTopBar
                val content: View = root as FrameLayout
                // Kinds 18 and 24 ask for type mask 647 where the other kinds use 519, so these
                // two screens measure their top and bottom insets against a different set of bars.
                val systemInsets = insets.getInsets(647)
                toolbar.applyTopInset(systemInsets.top)
                content.setPadding(0, 0, 0, systemInsets.bottom)
                return WindowInsetsCompat.CONSUMED
            }
            22 -> {
                val orders = host as NativeMyOrdersActivity
                val container: View = root as FrameLayout
                val systemInsets = insets.getInsets(519)
                orders.topBar.applyTopInset(systemInsets.top)
                container.setPadding(0, 0, 0, systemInsets.bottom)
                return WindowInsetsCompat.CONSUMED
            }
            23 -> {
                val order = host as NativePendingOrderDetailActivity
                val scroll: View = root as FrameLayout
                val systemInsets = insets.getInsets(519)
                order.topBar.applyTopInset(systemInsets.top)
                // The bottom inset is applied by the activity itself instead of the container.
                order.bottomInsetPx = systemInsets.bottom
                order.applyBottomInset()
                // The scroll container's padding is reset to zero so that the bottom inset is not
                // counted twice alongside the activity's own handling.
                scroll.setPadding(0, 0, 0, 0)
                return WindowInsetsCompat.CONSUMED
            }
            24 -> {
                val selector = host as NativeSelectFilmRollActivity
                val scroll: View = root as FrameLayout
                val systemInsets = insets.getInsets(647)
                selector.topBar.applyTopInset(systemInsets.top)
                scroll.setPadding(0, 0, 0, systemInsets.bottom)
                return WindowInsetsCompat.CONSUMED
            }
            25 -> {
                val settings = host as NativeSettingsActivity
                val scroll: View = root as FrameLayout
                val systemInsets = insets.getInsets(519)
                settings.navigationBar.setTopPaddingPx(systemInsets.top)
                scroll.setPadding(0, 0, 0, systemInsets.bottom)
                return WindowInsetsCompat.CONSUMED
            }
            else -> {
                val screen = host as NativeWebDAVManageActivity
                val container: View = root as LinearLayout
                val systemInsets = insets.getInsets(519)
                screen.topBar.applyTopInset(systemInsets.top)
                container.setPadding(0, 0, 0, systemInsets.bottom)
                return WindowInsetsCompat.CONSUMED
            }
        }
    }

    override fun onCancel() {
        throw UnsupportedOperationException("library-internal: FragmentTransitionSupport cancel")
    }

    /**
     * Returning true marks the click as handled. Returning false leaves the item to PopupMenu's
     * normal processing, which is how a submenu item in kind 15 gets to open.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val mode = kind
        // allLabel is the selection used whenever an item id falls outside the format list.
        val allLabel = "\u5168\u90e8"
        val data = payload
        val owner = target
        when (mode.toInt()) {
            // Item ids are sorted into ranges, and a submenu is checked first so its id is never
            // read. For example, with three formats, id 1 selects formats[1], id 101 is a sort
            // option, and id 7 or -1 is unknown and returns false.
            15 -> {
                val formats = owner as List<*>
                val browser = data as NativeBaiduBrowserActivity
                val itemId = item.itemId
                val hasSubMenu = item.hasSubMenu()
                val size = formats.size
                val type = if (hasSubMenu) {
                    BaiduMenuItemType.EXPAND_SUBMENU
                } else if (itemId >= 100) {
                    BaiduMenuItemType.SORT
                } else if (itemId >= 0 && itemId < size) {
                    BaiduMenuItemType.FORMAT
                } else {
                    BaiduMenuItemType.UNKNOWN
                }
                when (type) {
                    BaiduMenuItemType.FORMAT -> {
                        val selectedId = item.itemId
                        // The range is checked again here even though the id was already
                        // classified. The cast to String requires formats to hold strings.
                        browser.selectedFormat =
                            (if (selectedId >= 0 && selectedId < formats.size) formats[selectedId] else allLabel) as String
                        browser.applyFilters()
                    }
                    BaiduMenuItemType.SORT -> {
                        // Sort menu items use the option's ordinal offset by 100 as their id.
                        val option = BaiduSortOption.entries.firstOrNull { it.ordinal + 100 == item.itemId }
                        if (option != null) {
                            browser.sortOption = option
                            // The chosen option's key is stored in the app preferences so the sort
                            // can be restored later. apply() writes in the background, so the
                            // filters are refreshed without waiting for the write.
                            browser.getSharedPreferences("selrotec_prefs", 0).edit()
                                .putString("baiduBrowser.sort", option.key).apply()
                            browser.applyFilters()
                        }
                    }
                    BaiduMenuItemType.EXPAND_SUBMENU, BaiduMenuItemType.UNKNOWN -> return false
                }
                return true
            }
            // Item ids are fixed constants here. The second id reuses a FilmRowClickListener built
            // with mode 1 and passes null as the clicked view.
            19 -> {
                val adapter = owner as FilmAdapter
                val film = data as FilmModel
                when (item.itemId) {
                    1057030401 -> adapter.onToggleFavorite.invoke(film.id)
                    1057030402 -> FilmRowClickListener(adapter, film, 1).onClick(null)
                    1057030403 -> adapter.onOrganizeInventory.invoke(film.id)
                    else -> return false
                }
                return true
            }
            // The item id indexes sortOptions, whose entries are pairs with the sort option as
            // first. An id past the end of the list, or a pair whose first is null, returns false
            // and changes nothing.
            20 -> {
                val sortOptions = owner as List<*>
                val adapter = data as FilmRollAdapter
                val entry = sortOptions.getOrNull(item.itemId) as Pair<*, *>?
                if (entry != null) {
                    val option = entry.first as FilmRollSortOption?
                    if (option != null) {
                        adapter.onSortSelected.invoke(option)
                        return true
                    }
                }
                return false
            }
            // Every item in this menu fills the secret for the roll, since the item id is never
            // checked.
            21 -> {
                val adapter = owner as FilmRollAdapter
                val roll = data as FilmRollEntity
                adapter.onFillSecret.invoke(roll.id)
                return true
            }
            else -> {
                // Every remaining kind is a format menu for this browser. The id indexes formats
                // directly and there is no sort range, so with two formats, id 2 or 105 selects
                // allLabel.
                val browser = owner as NativeWebDAVBrowserActivity
                val formats = data as List<*>
                val itemId = item.itemId
                browser.selectedFormat =
                    (if (itemId >= 0 && itemId < formats.size) formats[itemId] else allLabel) as String
                browser.applyFilters()
                return true
            }
        }
    }
}
