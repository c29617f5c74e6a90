/*
 * Runs one of several UI actions chosen by the kind byte, casting the single payload to the type
 * that action needs, so one Runnable class can be posted for many different targets. Depending on
 * kind, it recreates or finishes an activity, cancels a coroutine job, syncs an input field's
 * popup flag, scrolls a confirm view to its bottom, ends a header animation and logs its size, or
 * focuses a code field and shows the keyboard. The kind and the payload must match: a payload of
 * the wrong type makes the cast throw before anything runs.
 */
package unnamed

import android.animation.ValueAnimator
import android.app.Activity
import androidx.core.app.ActivityCompat
import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.os.Trace
import android.util.Log
import android.view.Choreographer
import android.view.inputmethod.InputMethodManager
import com.selrotec.NativeBaiduManageActivity
import com.selrotec.NativeCameraPickerActivity
import com.selrotec.NativeCloudSyncSettingsActivity
import com.selrotec.NativeConfirmOrderActivity
import com.selrotec.NativeCreateFilmRollActivity
import com.selrotec.NativeCreateFilmRollConfirmActivity
import com.selrotec.NativeDevelopmentOrderActivity
import com.selrotec.NativeLabListActivity

class DispatchRunnable2(val kind: Byte, val payload: Any?) : Runnable {
    override fun run() {
        // Byte.toInt keeps the sign, so any value not listed here, such as 29 or -1, falls to the
        // else branch.
        when (kind.toInt()) {
            0 -> {
                // Recreates the activity; ActivityCompat picks the right way for each API level.
                val activity = payload as Activity
                // Skips an activity that is already finishing, since recreating it would bring
                // back a screen that is being closed.
                if (activity.isFinishing) return
                ActivityCompat.recreate(activity)
            }
            1 -> throw UnsupportedOperationException("library-internal: AndroidComposeViewAccessibilityDelegateCompat.a")
            2 -> throw UnsupportedOperationException("library-internal: AndroidContentCaptureManager.a")
            3 -> throw UnsupportedOperationException("library-internal: AnimationHandler.doAnimationFrame")
            4 -> throw UnsupportedOperationException("library-internal: Slider.setActiveThumbIndex")
            5 -> throw UnsupportedOperationException("library-internal: CarouselLayoutManager.refreshKeylineState")
            6 -> {
                val controller = payload as SelectionController
                controller.update(true)
            }
            7 -> throw UnsupportedOperationException("library-internal: ComponentActivity.ReportFullyDrawnExecutor")
            8 -> throw UnsupportedOperationException("library-internal: BottomSheetDialog.runDeferred")
            9 -> throw UnsupportedOperationException("library-internal: DefaultAnalyticsCollector.releaseInternal")
            10 -> throw UnsupportedOperationException("library-internal: DefaultAudioSink.releaseAudioTrack")
            11 -> throw UnsupportedOperationException("library-internal: DefaultPreloadManager.release")
            12 -> throw UnsupportedOperationException("library-internal: DefaultTimeBar.hideScrubber")
            13 -> throw UnsupportedOperationException("library-internal: DownloadHelper.onMediaPrepared")
            14 -> {
                val state = payload as InputFieldState
                // applyPopupState runs before popupShowing is overwritten, so during that call the
                // field still holds the previous value.
                val isShowing = state.textView.isPopupShowing()
                state.applyPopupState(isShowing)
                state.popupShowing = isShowing
            }
            15 -> throw UnsupportedOperationException("library-internal: FontRequestEmojiCompatConfig.loadInternal")
            16 -> throw UnsupportedOperationException("library-internal: OneShotPreDrawListener.onPreDraw")
            17 -> {
                // The nullable cast accepts a null payload, in which case nothing is cancelled;
                // cancel(null) cancels without a custom cause.
                val job = payload as kotlinx.coroutines.Job?
                job?.cancel(null)
            }
            18 -> throw UnsupportedOperationException("library-internal: MaterialButton.updateBackground")
            19 -> {
                // Kinds 19 to 25 and 28 only finish an activity, each casting to its own activity
                // class, so a payload of another class throws instead of finishing.
                val activity = payload as NativeBaiduManageActivity
                activity.finish()
            }
            20 -> {
                val activity = payload as NativeCameraPickerActivity
                activity.finish()
            }
            21 -> {
                val activity = payload as NativeCloudSyncSettingsActivity
                activity.finish()
            }
            22 -> {
                val activity = payload as NativeConfirmOrderActivity
                activity.finish()
            }
            23 -> {
                val activity = payload as NativeCreateFilmRollActivity
                activity.finish()
            }
            24 -> {
                val activity = payload as NativeCreateFilmRollConfirmActivity
                activity.finish()
            }
            25 -> {
                val activity = payload as NativeDevelopmentOrderActivity
                activity.finish()
            }
            26 -> {
                val confirmView = payload as FilmRollConfirmView
                // 滚动到最底部
                val container = confirmView.scrollView.getChildAt(0)
                // Content height minus viewport height is the furthest scroll offset, for example
                // 1800 minus 1200 gives 600; shorter content gives a negative value, which max
                // clamps to 0.
                val canScroll = container.height - confirmView.scrollView.height
                confirmView.scrollView.smoothScrollTo(0, Math.max(0, canScroll))
            }
            27 -> {
                val container = payload as HeaderContainer
                // The animating flag is cleared before the height callback, so onHeightChanged
                // sees the animation as finished.
                container.animating = false

                // Keeps the height at no less than minHeight in pixels; if dpToPx(minHeight) is
                // 144 and contentHeight is 100, 144 is passed on.
                val coercedHeight = container.contentHeight.coerceAtLeast(container.dpToPx(container.minHeight))
                container.onHeightChanged(coercedHeight)

                // The identity hash in hex tags this container instance in the log, so several
                // bars can be told apart; the log prints the uncoerced contentHeight.
                val barTag = Integer.toHexString(System.identityHashCode(container))
                val containerHeight = container.contentLayout.height
                Log.d(
                    "NavBlur",
                    "bar=#$barTag blur(top=null,h=null)" +
                        " container(h=$containerHeight)" +
                        " pendingHeaderHeight=${container.contentHeight}"
                )
            }
            28 -> {
                val activity = payload as NativeLabListActivity
                activity.finish()
            }
            else -> {
                val view = payload as PhoneLoginView
                // Focus is requested first because showSoftInput acts on the view that should
                // receive input.
                view.codeField.requestFocus()
                // The safe cast yields null if the service is missing or of another type, and the
                // keyboard is then skipped.
                val imm = view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.showSoftInput(view.codeField, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }
}
