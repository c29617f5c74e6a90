package unnamed

import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.compose.foundation.text.TextLinkScope
import androidx.compose.foundation.text.TextRangeLayoutMeasureResult
import androidx.compose.foundation.text.TextRangeLayoutMeasureScope
import androidx.compose.foundation.text.TextRangeScopeMeasurePolicy
import androidx.compose.ui.text.AnnotatedString
import androidx.media3.common.AudioAttributes
import androidx.media3.common.DeviceInfo
import androidx.media3.common.FlagSet
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.TrackGroup
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.media3.common.util.Consumer
import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSourceEventListener
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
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
class EventRouter<T : DefaultTrackSelector.TrackInfo<T>>(
    @JvmField val target: Any?,
    @JvmField val payload: Any?,
    @JvmField val kind: Byte
) :
    ListenerSet.Event<AnalyticsListener>,
    ListenerSet.IterationFinishedEvent<AnalyticsListener>,
    DefaultTrackSelector.TrackInfo.Factory<T>,
    qq,
    Consumer<MediaSourceEventListener>,
    bu2,
    dm2,
    TextRangeScopeMeasurePolicy,
    wo {

    /**
     * ListenerSet.IterationFinishedEvent callback. target must be a DefaultAnalyticsCollector and
     * payload a Player, or the casts throw ClassCastException.
     */
    override fun invoke(listener: AnalyticsListener, flags: FlagSet) {
        DefaultAnalyticsCollector.z(target as DefaultAnalyticsCollector, payload as Player, listener, flags)
    }

    /**
     * The cancelled flag is shared by the cancellation listener and the task handed to the
     * executor, so the task can see a cancellation that arrives before or while it runs. The
     * return value is always Unit.
     */
    override fun a(completer: vo): Any? {
        val executor = target as Executor
        val block = payload as () -> Any?
        val cancelled = AtomicBoolean(false)
        val cancelListener = tl1(cancelled, 1.toByte())
        val cancellationFuture = completer.c
        // When completer.c is null, no cancellation listener is attached, but the block is still
        // submitted.
        if (cancellationFuture != null) {
            cancellationFuture.a(cancelListener, ah0.INSTANCE)
        }
        executor.execute(ul1(cancelled, completer, block, 1.toByte()))
        return Unit
    }

    override fun accept(listener: MediaSourceEventListener) {
        MediaSourceEventListener.EventDispatcher.d(
            target as MediaSourceEventListener.EventDispatcher,
            payload as MediaLoadData,
            listener
        )
    }

    /**
     * kind 11 expects an IntArray payload and uses DefaultTrackSelector.d. Every other kind
     * expects a String payload and uses DefaultTrackSelector.b.
     */
    @Suppress("UNCHECKED_CAST")
    override fun create(rendererIndex: Int, trackGroup: TrackGroup, formatSupports: IntArray): List<T> {
        val parameters = target as DefaultTrackSelector.Parameters
        return when (kind.toInt()) {
            11 -> DefaultTrackSelector.d(parameters, payload as IntArray, rendererIndex, trackGroup, formatSupports)
            else -> DefaultTrackSelector.b(parameters, payload as String, rendererIndex, trackGroup, formatSupports)
        } as List<T>
    }

    /**
     * target is always an EventTime. Kind 2 has no branch of its own, so kind 2 and any unlisted
     * kind take the else branch and need a TrackSelectionParameters payload.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(listener: AnalyticsListener) {
        when (kind.toInt()) {
            0 -> DefaultAnalyticsCollector.H(
                target as AnalyticsListener.EventTime, payload as PlaybackParameters, listener
            )
            1 -> DefaultAnalyticsCollector.c0(
                target as AnalyticsListener.EventTime, payload as Player.Commands, listener
            )
            3 -> DefaultAnalyticsCollector.h(
                target as AnalyticsListener.EventTime, payload as AudioAttributes, listener
            )
            4 -> DefaultAnalyticsCollector.D(
                target as AnalyticsListener.EventTime, payload as Metadata, listener
            )
            5 -> DefaultAnalyticsCollector.u(
                target as AnalyticsListener.EventTime, payload as Tracks, listener
            )
            6 -> DefaultAnalyticsCollector.L(
                target as AnalyticsListener.EventTime, payload as List<Cue>, listener
            )
            7 -> DefaultAnalyticsCollector.v(
                target as AnalyticsListener.EventTime, payload as DeviceInfo, listener
            )
            8 -> DefaultAnalyticsCollector.o(
                target as AnalyticsListener.EventTime, payload as VideoSize, listener
            )
            9 -> DefaultAnalyticsCollector.k0(
                target as AnalyticsListener.EventTime, payload as CueGroup, listener
            )
            else -> DefaultAnalyticsCollector.a(
                target as AnalyticsListener.EventTime, payload as TrackSelectionParameters, listener
            )
        }
    }

    /**
     * target must be a TextLinkScope and payload the AnnotatedString.Range being measured.
     */
    override fun TextRangeLayoutMeasureScope.measure(): TextRangeLayoutMeasureResult =
        TextLinkScope.k(target as TextLinkScope, payload as AnnotatedString.Range<*>, this)

    /**
     * Each branch sends the top inset to the screen's bar and the bottom inset to the root view,
     * then returns e04.b. kind picks the cast for target and payload, so a mismatched pair throws
     * ClassCastException.
     */
    override fun onApplyWindowInsets(view: View, insets: e04): e04 {
        val mode = kind
        val root = payload
        val host = target
        when (mode.toInt()) {
            16 -> {
                val screen = host as NativeBaiduManageActivity
                val container: View = root as LinearLayout
                val systemInsets = insets.a.g(519)
                screen.topBar.applyTopInset(systemInsets.b)
                // setPadding replaces all four sides, so any left, top or right padding on the
                // container becomes 0.
                container.setPadding(0, 0, 0, systemInsets.d)
                return e04.b
            }
            17 -> {
                val settings = host as NativeCloudSyncSettingsActivity
                val container: View = root as FrameLayout
                val systemInsets = insets.a.g(519)
                settings.topBar.applyTopInset(systemInsets.b)
                container.setPadding(0, 0, 0, systemInsets.d)
                return e04.b
            }
            18 -> {
                val toolbar = host as NativeTopBar
                val content: View = root as FrameLayout
                // Kinds 18 and 24 pass 647 to g instead of 519, so they read a different inset set
                // from the other branches.
                val systemInsets = insets.a.g(647)
                toolbar.applyTopInset(systemInsets.b)
                content.setPadding(0, 0, 0, systemInsets.d)
                return e04.b
            }
            22 -> {
                val orders = host as NativeMyOrdersActivity
                val container: View = root as FrameLayout
                val systemInsets = insets.a.g(519)
                orders.topBar.applyTopInset(systemInsets.b)
                container.setPadding(0, 0, 0, systemInsets.d)
                return e04.b
            }
            23 -> {
                val order = host as NativePendingOrderDetailActivity
                val scroll: View = root as FrameLayout
                val systemInsets = insets.a.g(519)
                order.topBar.applyTopInset(systemInsets.b)
                // The bottom inset is applied by the activity itself instead of the container.
                order.bottomInsetPx = systemInsets.d
                order.applyBottomInset()
                // Zeroed so the scroll container does not add the bottom inset a second time on
                // top of applyBottomInset.
                scroll.setPadding(0, 0, 0, 0)
                return e04.b
            }
            24 -> {
                val selector = host as NativeSelectFilmRollActivity
                val scroll: View = root as FrameLayout
                val systemInsets = insets.a.g(647)
                selector.topBar.applyTopInset(systemInsets.b)
                scroll.setPadding(0, 0, 0, systemInsets.d)
                return e04.b
            }
            25 -> {
                val settings = host as NativeSettingsActivity
                val scroll: View = root as FrameLayout
                val systemInsets = insets.a.g(519)
                settings.navigationBar.setTopPaddingPx(systemInsets.b)
                scroll.setPadding(0, 0, 0, systemInsets.d)
                return e04.b
            }
            else -> {
                val screen = host as NativeWebDAVManageActivity
                val container: View = root as LinearLayout
                val systemInsets = insets.a.g(519)
                screen.topBar.applyTopInset(systemInsets.b)
                container.setPadding(0, 0, 0, systemInsets.d)
                return e04.b
            }
        }
    }

    /**
     * The job is cancelled before the callback runs, so the callback always sees cancellation
     * already requested.
     */
    override fun onCancel() {
        val job = target as yq3
        val onCancelled = payload as m51
        job.cancel()
        onCancelled.run()
    }

    /**
     * Returns true when the click is consumed. false leaves it to default menu handling.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val mode = kind
        // Stored as the selected format when an item id does not index into the format list.
        val allLabel = "\u5168\u90e8"
        val data = payload
        val owner = target
        when (mode.toInt()) {
            15 -> {
                val formats = owner as List<*>
                val browser = data as NativeBaiduBrowserActivity
                val itemId = item.itemId
                val hasSubMenu = item.hasSubMenu()
                val size = formats.size
                // The checks run in order. A submenu item wins first. Any id of 100 or more is
                // always SORT, so format ids must stay below 100.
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
                        browser.selectedFormat =
                            (if (selectedId >= 0 && selectedId < formats.size) formats[selectedId] else allLabel) as String
                        browser.applyFilters()
                    }
                    BaiduMenuItemType.SORT -> {
                        // Sort menu items use the option's ordinal offset by 100 as their id.
                        val option = BaiduSortOption.entries.firstOrNull { it.ordinal + 100 == item.itemId }
                        // An id of 100 or more that matches no ordinal changes nothing, but it is
                        // still reported as handled. For example, ordinal 2 maps to id 102.
                        if (option != null) {
                            browser.sortOption = option
                            // Mode 0 is Context.MODE_PRIVATE. The option key is saved under
                            // "baiduBrowser.sort".
                            browser.getSharedPreferences("selrotec_prefs", 0).edit()
                                .putString("baiduBrowser.sort", option.key).apply()
                            browser.applyFilters()
                        }
                    }
                    // Not consumed, so a submenu item is left for the menu to open.
                    BaiduMenuItemType.EXPAND_SUBMENU, BaiduMenuItemType.UNKNOWN -> return false
                }
                return true
            }
            19 -> {
                val adapter = owner as FilmAdapter
                val film = data as FilmModel
                when (item.itemId) {
                    1057030401 -> adapter.onPrimaryMenuAction.invoke(film)
                    1057030402 -> adapter.onSecondaryMenuAction.invoke(film)
                    1057030403 -> adapter.onTertiaryMenuAction.invoke(film)
                    else -> return false
                }
                return true
            }
            20 -> {
                val sortOptions = owner as List<*>
                val adapter = data as FilmRollAdapter
                // Each entry is a Pair whose first element is the sort option. An out-of-range id
                // or a null option returns false.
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
            21 -> {
                val adapter = owner as FilmRollAdapter
                val roll = data as FilmRollEntity
                // Every item id triggers onFillSecret and counts as handled.
                adapter.onFillSecret.invoke(roll.id)
                return true
            }
            else -> {
                // Out-of-range ids fall back to the label, and the click is always consumed.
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
