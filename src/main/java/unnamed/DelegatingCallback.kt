/*
 * Routes activity results and window-inset dispatches to screen-specific handlers, picking the
 * branch by the numeric type and casting the captured target to the class that branch expects.
 * handleEvent serves result callbacks for types 0, 14, 17 and 18, and treats every other value as
 * a settings-screen permission result. onApplyWindowInsets serves inset listeners for types 7 and
 * 11 to 16, and treats every other value as the WebDAV config screen. A type meant for one method
 * that reaches the other falls into that method's else branch, where its cast fails.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputContentInfo
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.compose.runtime.State
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.media3.common.FlagSet
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.TrackGroup
import androidx.media3.common.util.Consumer
import androidx.media3.common.util.ListenerSet
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.datasource.cache.CacheWriter
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.ProgressiveDownloader
import androidx.media3.exoplayer.scheduler.RequirementsWatcher
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaExtractor
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.source.preload.BasePreloadManager
import androidx.media3.exoplayer.source.preload.PreloadException
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.trackselection.RandomTrackSelection
import androidx.media3.exoplayer.trackselection.TrackSelectionUtil
import androidx.media3.extractor.BinarySearchSeeker
import androidx.media3.extractor.ExtractorsFactory
import androidx.media3.extractor.FlacStreamMetadata
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.SubtitleExtractor
import androidx.media3.extractor.ts.SeiReader

import androidx.core.content.ContextCompat as r70
import androidx.core.view.WindowInsetsCompat as e04
import coil.EventListener
import coil.ImageLoader
import coil.request.ImageRequest

import com.selrotec.NativeMarketingCampaignActivity
import com.selrotec.NativePaywallActivity
import com.selrotec.NativePhotoDetailActivity
import com.selrotec.NativeSelectFilmRollActivity
import com.selrotec.NativeSettingsActivity

/**
 * Shared implementation of many single-method callbacks; [type] selects which
 * behaviour applies and [target] is the captured object it works on.
 */
class DelegatingCallback(
    val type: Byte,
    val target: Any?,
) : ResultCallback2,
    OnApplyWindowInsetsListener,
    CommitContentCallback {
    /** The activity result a launcher registered this callback for. */
    override fun onResult(result: Any?) = handleEvent(result)

    /**
     * Reached through onResult, and the payload's runtime type must match the branch: a List of
     * Uri for 14, a permission Map for 17, an ActivityResult for 18, a Boolean for the default
     * branch, and anything for 0.
     */
    fun handleEvent(payload: Any?) {
        when (this.type.toInt()) {
            0 -> {
                // The target is a Compose State holding a handler lambda; value is read at call
                // time, so whichever lambda is current when the result arrives receives the
                // payload.
                @Suppress("UNCHECKED_CAST")
                ((target as State<(Any?) -> Unit>).value).invoke(payload)
            }

            14 -> {
                val activity = target as NativeMarketingCampaignActivity
                @Suppress("UNCHECKED_CAST")
                val uris = payload as List<Uri>
                val list = activity.screenshots
                // Only URIs not already in the list are appended, so picking an existing
                // screenshot again does not add it twice.
                val newOnes = uris.filterNot { it in list }
                list.addAll(newOnes)
                // Trims from the end down to three, so earlier entries win: with two held and
                // three new picked, the list reaches five and the last two new URIs are dropped.
                while (list.size > 3) list.removeAt(list.lastIndex)
                // In submit mode the submit form is shown again after the list changes.
                if (activity.inSubmitMode) activity.showSubmitForm()
            }

            17 -> {
                val activity = target as NativePhotoDetailActivity
                // The map is only cast; the decision below rests on re-querying the current
                // grants.
                val permissions = payload as Map<*, *>
                // On API 34 and up, either full image access or user-selected visual access counts
                // as granted, so the toast appears only when both are missing.
                if (Build.VERSION.SDK_INT >= 34) {
                    val readImages = r70.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
                    val visualUserSelected = r70.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED
                    if (!readImages && !visualUserSelected) {
                        Toast.makeText(activity, "没有相册权限，Selrotec 无法正常工作。\n请前往系统设置手动开启权限。", Toast.LENGTH_LONG).show()
                    }
                } else {
                    // Below API 33 the external storage read permission is checked, and on API 33
                    // the media images permission.
                    val permission = if (Build.VERSION.SDK_INT < 33) Manifest.permission.READ_EXTERNAL_STORAGE else Manifest.permission.READ_MEDIA_IMAGES
                    if (r70.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(activity, "没有相册权限，Selrotec 无法正常工作。\n请前往系统设置手动开启权限。", Toast.LENGTH_LONG).show()
                    }
                }
                // The activity finishes whether or not access was granted.
                activity.finish()
            }

            18 -> {
                val activity = target as NativeSelectFilmRollActivity
                val result = payload as ActivityResult
                // Any other result code, such as a cancel, leaves the activity open and sets no
                // result here.
                if (result.resultCode == Activity.RESULT_OK) {
                    activity.setResult(Activity.RESULT_OK)
                    activity.finish()
                }
            }

            else -> {
                val activity = target as NativeSettingsActivity
                val granted = payload as Boolean
                if (granted) {
                    // On a grant, the deferred flag in this preference file is set to false.
                    val prefs = activity.getSharedPreferences("reference_to_copy_migration", Context.MODE_PRIVATE)
                    prefs.edit().putBoolean("deferred_no_permission", false).apply()
                    // The switch to copy mode happens only when the stored import mode is COPY;
                    // otherwise the grant just clears the flag.
                    if (ImportModeStore.readImportMode(activity) == AppStores.COPY) {
                        activity.switchToCopyMode()
                    }
                } else {
                    activity.handlePermissionDenied()
                }
            }
        }
    }

    /**
     * p0 is unused; every branch reads its values from p1 and applies them to the target's views.
     */
    override fun onApplyWindowInsets(p0: View, p1: e04): e04 {
        when (this.type.toInt()) {
            7 -> {
                (target as View).setPadding(0, p1.systemWindowInsetTop, 0, p1.systemWindowInsetBottom)
                return p1
            }

            11 -> {
                val activity = target as FilmRollConfirmView
                // Top comes from one inset mask and the two bottoms from others; the scroll view's
                // top padding below is taken from uiMode rather than from these insets.
                val top = p1.getInsets(129).top
                val bottomInsets = p1.getInsets(2).bottom
                val bottom = p1.getInsets(8).bottom
                activity.headerBar.applyTopPadding(top)
                activity.scrollView.setPadding(0, activity.uiMode, 0, activity.dp(124) + bottom)
                // The container uses whichever bottom inset is larger plus 16dp: insets of 48px
                // and 300px, with 16dp at 42px, give 342px.
                activity.bottomContainer.setPadding(activity.dp(16), 0, activity.dp(16), maxOf(bottomInsets, bottom) + activity.dp(16))
                return p1
            }

            12 -> {
                val fragment = target as HomeRollListView
                // getInsetsIgnoringVisibility keeps the top value for that mask even while it is
                // hidden.
                val top = p1.getInsetsIgnoringVisibility(1).top
                val bottomInset = p1.getInsets(2).bottom
                fragment.headerBottom = top
                // updateCreateButtonPosition runs only when the bottom inset actually changes, so
                // repeated dispatches with the same value do no extra work, while headerBottom is
                // updated every time.
                if (fragment.bottomInset != bottomInset) {
                    fragment.bottomInset = bottomInset
                    fragment.updateCreateButtonPosition()
                }
                return p1
            }

            13 -> {
                val activity = target as PhoneLoginView
                val top = p1.getInsets(129).top
                val bottom = p1.getInsets(2).bottom
                val ime = p1.getInsets(8).bottom
                // The form sits at least 64dp down, or 48dp below the top inset when that is
                // larger: at density 1 with a 24px top, max(64, 72) gives 72.
                val businessTop = maxOf(activity.dp(64), activity.dp(48) + top)
                // When the top inset reads 0, the platform status_bar_height dimension is used
                // instead; a missing resource (id 0) yields 0.
                val statusBar = if (top > 0) {
                    top
                } else {
                    val resourceId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
                    if (resourceId > 0) activity.resources.getDimensionPixelSize(resourceId) else 0
                }
                // Header top padding never drops below 26dp.
                activity.headerBar.setPadding(activity.dp(20), maxOf(statusBar, activity.dp(26)), activity.dp(20), 0)
                (activity.scrollView.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                    it.topMargin = businessTop
                    activity.scrollView.layoutParams = it
                }
                // Bottom padding follows the larger of the two bottom insets plus 40dp.
                activity.contentColumn.setPadding(activity.dp(24), activity.dp(24), activity.dp(24), maxOf(bottom, ime) + activity.dp(40))
                return p1
            }

            15 -> {
                val view = target as MediaStoreGalleryView
                // One mask supplies both edges, and horizontal padding is replaced with 0.
                val topBottom = p1.getInsets(519)
                view.setPadding(0, topBottom.top, 0, topBottom.bottom)
                return p1
            }

            16 -> {
                val activity = target as NativePaywallActivity
                val insets = p1.getInsets(519)
                // Only the content column is padded; because nothing is passed on, child views
                // dispatched after this listener receive no remaining insets.
                activity.contentColumn.setPadding(0, insets.top, 0, insets.bottom)
                // Unlike the other branches, this returns CONSUMED instead of passing on the received
                // insets.
                return e04.CONSUMED
            }

            else -> {
                // Default branch, reached by any type not listed above; it mirrors type 11 but
                // uses lastUiMode for the scroll top padding and the value read into ime for the
                // scroll bottom.
                val activity = target as WebDavConfigView
                val top = p1.getInsets(129).top
                val bottom = p1.getInsets(2).bottom
                val ime = p1.getInsets(8).bottom
                activity.headerBar.applyTopPadding(top)
                activity.scrollView.setPadding(0, activity.lastUiMode, 0, activity.dp(124) + ime)
                activity.bottomContainer.setPadding(activity.dp(16), 0, activity.dp(16), maxOf(bottom, ime) + activity.dp(16))
                return p1
            }
        }
    }

    override fun onCommitContent(p0: ConfigHolder, p1: Int, p2: Bundle?): Boolean =
        throw UnsupportedOperationException("library-internal: InputConnectionCompat.createOnCommitContentListener")
}
