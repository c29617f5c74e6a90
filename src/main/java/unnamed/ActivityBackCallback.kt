/*
 * Routes back navigation for many screens through one OnBackPressedCallback subclass, with the
 * byte kind choosing which screen type target is cast to and what happens. The overrides follow
 * the androidx predictive-back order. handleOnBackStarted cancels any running animation on the
 * screen's sliding view, and handleOnBackProgressed moves that view by the gesture's progress.
 * Then either handleOnBackPressed slides it the rest of the way and hands off to an end action or
 * finish, or handleOnBackCancelled animates it back to zero. Screens with nested state, such as an
 * open preview or a non-root path, use the press on that state first, and kinds above 21 treat
 * target as a function of this callback.
 */
package unnamed

import android.os.Build
import androidx.activity.BackEventCompat
import com.selrotec.NativeBaiduBrowserActivity
import com.selrotec.NativeBaiduManageActivity
import com.selrotec.NativeCameraPickerActivity
import com.selrotec.NativeCloudSyncSettingsActivity
import com.selrotec.NativeConfirmOrderActivity
import com.selrotec.NativeCreateFilmRollActivity
import com.selrotec.NativeDevelopmentOrderActivity
import com.selrotec.NativeHomeActivity
import com.selrotec.NativeLabListActivity
import com.selrotec.NativeMarketingCampaignActivity
import com.selrotec.NativeMyOrdersActivity
import com.selrotec.NativePaywallActivity
import com.selrotec.NativePendingOrderDetailActivity
import com.selrotec.NativePhotoDetailActivity
import com.selrotec.NativeSelectFilmRollActivity
import com.selrotec.NativeSettingsActivity
import com.selrotec.NativeWebDAVBrowserActivity
import com.selrotec.NativeWebDAVConfigActivity
import com.selrotec.NativeWebDAVManageActivity

// Back callback shared by many screens; [kind] selects the behaviour applied to [target].
class ActivityBackCallback private constructor(
    val kind: Byte,
    val target: Any,
    enabled: Boolean,
) : androidx.activity.OnBackPressedCallback(enabled) {
    // The flag is not used; this form always starts enabled.
    constructor(target: Any, flag: Boolean, kind: Byte) : this(kind, target, true)

    /**
     * Starts disabled, so the dispatcher skips it until isEnabled is set to true. A mismatch
     * between kind and the runtime type of target only shows up as a ClassCastException when a
     * handler runs.
     */
    constructor(kind: Byte, target: Any) : this(kind, target, false)

    /**
     * Each branch casts target to the screen its kind expects. The 200 ms slides animate from
     * whatever translation handleOnBackProgressed left, so after a gesture the view covers only
     * the remaining distance instead of restarting from zero.
     */
    override fun handleOnBackPressed() {
        when (kind.toInt()) {
            // Kind 0 throws in all four handlers and kind 1 throws here, so a callback built with
            // either kind must stay disabled or a back press raises an exception.
            0 -> throw UnsupportedOperationException("library-internal: OnBackPressedCallback delegate onPressed")
            1 -> throw UnsupportedOperationException("library-internal: FragmentManager back callback")

            2 -> {
                val activity = target as NativeBaiduBrowserActivity
                when {
                    // An open preview is closed first: the extra frame is removed from the window
                    // root before both references are cleared, and the screen itself stays open.
                    activity.previewOverlay != null -> {
                        activity.extraFrame?.let(activity.windowRoot::removeView)
                        activity.extraFrame = null
                        activity.previewOverlay = null
                    }

                    // When logged in below the root path, the press steps up one directory instead
                    // of closing the screen. A null result from parentPath finishes the activity
                    // directly.
                    activity.loggedIn && activity.currentPath != "/" -> {
                        val parent = SelrotecHelpers.parentPath(activity.currentPath)
                        if (parent != null) activity.capturePreviewAndNavigate(parent, false) else activity.finish()
                    }

                    else -> {
                        // Reached only with no preview and when logged out or at "/". The progress
                        // and start handlers check this same condition, so the sheet only follows
                        // the gesture when this branch will close it.
                        val sheet = activity.composeView
                        if (sheet == null) {
                            activity.finish()
                        } else {
                            // The helper is called only on API 34 and above, before the slide
                            // starts. Below that the sheet slides without it.
                            if (Build.VERSION.SDK_INT >= 34) ActivityRequestHelper.holdBrowserSheet(activity)
                            // Slides the sheet down by its own height, for example 1800 px for an
                            // 1800 px sheet, and the end action runs once the 200 ms animation
                            // completes.
                            sheet.animate().translationY(sheet.height.toFloat()).setDuration(200L).withEndAction(HideSheetEndAction(activity, 1)).start()
                        }
                    }
                }
            }

            3 -> {
                val activity = target as NativeBaiduManageActivity
                val sheet = activity.composeView
                // With no compose view there is nothing to slide, so the screen finishes at once.
                // Several kinds below repeat this null fallback.
                if (sheet == null) {
                    activity.finish()
                } else {
                    if (Build.VERSION.SDK_INT >= 34) ActivityRequestHelper.closeManageSheet(activity)
                    // Slides right by the full width instead of down. The end action is built with
                    // the activity so it can act once the view is off screen.
                    sheet.animate().translationX(sheet.width.toFloat()).setDuration(200L).withEndAction(DispatchRunnable2(19, activity)).start()
                }
            }

            4 -> {
                val activity = target as NativeCameraPickerActivity
                // Dismissal is left to the activity, yet the progress and cancel handlers still
                // move its compose view vertically; kind 7 below follows the same split.
                activity.dismissWithAnimation()
            }

            5 -> {
                val activity = target as NativeCloudSyncSettingsActivity
                val root = activity.rootView
                if (root == null) {
                    activity.finish()
                } else {
                    if (Build.VERSION.SDK_INT >= 34) EdgeToEdgeHelper.prepareCloudSyncExit(activity)
                    root.animate().translationX(root.width.toFloat()).setDuration(200L).withEndAction(DispatchRunnable2(21, activity)).start()
                }
            }

            6 -> {
                val activity = target as NativeConfirmOrderActivity
                val sheet = activity.composeView
                if (sheet == null) {
                    activity.finish()
                } else {
                    if (Build.VERSION.SDK_INT >= 34) EdgeToEdgeHelper.prepareConfirmExit(activity)
                    sheet.animate().translationX(sheet.width.toFloat()).setDuration(200L).withEndAction(DispatchRunnable2(22, activity)).start()
                }
            }

            7 -> {
                val activity = target as NativeCreateFilmRollActivity
                activity.slideOutAndFinish()
            }

            8 -> {
                val activity = target as NativeDevelopmentOrderActivity
                val root = activity.contentView
                if (root == null) {
                    activity.finish()
                } else {
                    if (Build.VERSION.SDK_INT >= 34) EdgeToEdgeHelper.prepareDevelopmentExit(activity)
                    root.animate().translationX(root.width.toFloat()).setDuration(200L).withEndAction(DispatchRunnable2(25, activity)).start()
                }
            }

            // Home does not finish. moveTaskToBack(true) sends the whole task to the background
            // whether or not this activity is the task root.
            9 -> (target as NativeHomeActivity).moveTaskToBack(true)
            10 -> {
                val activity = target as NativeLabListActivity
                val sheet = activity.composeView
                if (sheet == null) {
                    activity.finish()
                } else {
                    // Unlike the neighbouring sheets, no API 34 helper is called before this
                    // slide.
                    sheet.animate().translationY(sheet.height.toFloat()).setDuration(200L).withEndAction(DispatchRunnable2(28, activity)).start()
                }
            }

            11 -> {
                val activity = target as NativeMarketingCampaignActivity
                // In submit mode the press returns to the detail view and keeps the screen open.
                // Otherwise it finishes with no animation, and this kind has no branch in the
                // other three handlers.
                if (activity.inSubmitMode) activity.renderDetail() else activity.finish()
            }

            12 -> {
                val activity = target as NativeMyOrdersActivity
                val sheet = activity.composeView
                if (sheet == null) {
                    activity.finish()
                } else {
                    if (Build.VERSION.SDK_INT >= 34) EdgeToEdgeHelper.prepareMyOrdersExit(activity)
                    sheet.animate().translationX(sheet.width.toFloat()).setDuration(200L).withEndAction(ExitEndAction(1, activity)).start()
                }
            }

            13 -> {
                val activity = target as NativePaywallActivity
                val sheet = activity.sheetRoot
                // sheetRoot is used without a null check, so this screen has no immediate-finish
                // path and always slides out.
                sheet.animate().translationY(sheet.height.toFloat()).setDuration(200L).withEndAction(ExitEndAction(2, activity)).start()
            }

            14 -> {
                val activity = target as NativePendingOrderDetailActivity
                val root = activity.rootView
                if (root == null) {
                    activity.finish()
                } else {
                    if (Build.VERSION.SDK_INT >= 34) EdgeToEdgeHelper.preparePendingExit(activity)
                    root.animate().translationX(root.width.toFloat()).setDuration(200L).withEndAction(ExitEndAction(3, activity)).start()
                }
            }

            15 -> {
                val activity = target as NativePhotoDetailActivity
                // Like kinds 9, 11 and 21, this kind has no branch in the start, progress or
                // cancel handlers, so the gesture does not move any view before the press.
                activity.dismissDetail(true)
            }

            16 -> {
                val activity = target as NativeSelectFilmRollActivity
                val sheet = activity.composeView
                if (sheet == null) {
                    activity.finish()
                } else {
                    if (Build.VERSION.SDK_INT >= 34) EdgeToEdgeHelper.prepareSelectRollExit(activity)
                    sheet.animate().translationX(sheet.width.toFloat()).setDuration(200L).withEndAction(ExitEndAction(5, activity)).start()
                }
            }

            17 -> {
                val activity = target as NativeSettingsActivity
                val sheet = activity.composeView
                if (sheet == null) {
                    activity.finish()
                } else {
                    if (Build.VERSION.SDK_INT >= 34) EdgeToEdgeHelper.prepareSettingsExit(activity)
                    sheet.animate().translationY(sheet.height.toFloat()).setDuration(200L).withEndAction(ExitEndAction(6, activity)).start()
                }
            }

            18 -> {
                val activity = target as NativeWebDAVBrowserActivity
                when {
                    // As in kind 2, an open item is closed first by detaching its placeholder
                    // frame and clearing both references.
                    activity.currentItem != null -> {
                        activity.placeholderFrame?.let(activity.windowRoot::removeView)
                        activity.placeholderFrame = null
                        activity.currentItem = null
                    }

                    // A non-empty path loads its parent from parentOf, and an empty path marks the
                    // top level, unlike kind 2, which compares with "/". A null parent closes with
                    // animation instead of finishing.
                    activity.currentPath.isNotEmpty() -> {
                        val parent = WebDavPaths.parentOf(activity.currentPath)
                        if (parent != null) activity.captureAndLoad(parent, false) else activity.closeWithAnimation()
                    }

                    else -> activity.closeWithAnimation()
                }
            }

            19 -> {
                val activity = target as NativeWebDAVConfigActivity
                val sheet = activity.configViewRef
                if (sheet == null) {
                    activity.finish()
                } else {
                    if (Build.VERSION.SDK_INT >= 34) EdgeToEdgeHelper.prepareWebDavConfigExit(activity)
                    sheet.animate().translationY(sheet.height.toFloat()).setDuration(200L).withEndAction(ExitEndAction(7, activity)).start()
                }
            }

            20 -> {
                val activity = target as NativeWebDAVManageActivity
                val sheet = activity.composeView
                if (sheet == null) {
                    activity.finish()
                } else {
                    if (Build.VERSION.SDK_INT >= 34) EdgeToEdgeHelper.prepareWebDavManageExit(activity)
                    sheet.animate().translationX(sheet.width.toFloat()).setDuration(200L).withEndAction(ExitEndAction(8, activity)).start()
                }
            }

            // Kind 21 forwards the press to a BackInterceptor. Any kind above 21 treats target as
            // a function of this callback, so kind 22 with a lambda target invokes that lambda
            // with this instance.
            21 -> (target as BackInterceptor).intercept()
            else -> (target as (ActivityBackCallback) -> Unit)(this)
        }
    }

    /**
     * Returns the sliding view to translation 0 over 200 ms when the user abandons the gesture.
     * Kinds with no branch here, such as 9 and 11, do nothing.
     */
    override fun handleOnBackCancelled() {
        when (kind.toInt()) {
            0 -> throw UnsupportedOperationException("library-internal: OnBackPressedCallback delegate onCancelled")
            // Kind 2 resets without rechecking preview or path state; in those states the progress
            // handler leaves the sheet where it was.
            2 -> (target as NativeBaiduBrowserActivity).composeView?.animate()?.translationY(0f)?.setDuration(200L)?.start()
            3 -> (target as NativeBaiduManageActivity).composeView?.animate()?.translationX(0f)?.setDuration(200L)?.start()
            4 -> (target as NativeCameraPickerActivity).composeView?.animate()?.translationY(0f)?.setDuration(200L)?.start()
            5 -> (target as NativeCloudSyncSettingsActivity).rootView?.animate()?.translationX(0f)?.setDuration(200L)?.start()
            6 -> (target as NativeConfirmOrderActivity).composeView?.animate()?.translationX(0f)?.setDuration(200L)?.start()
            7 -> (target as NativeCreateFilmRollActivity).composeView?.animate()?.translationY(0f)?.setDuration(200L)?.start()
            8 -> (target as NativeDevelopmentOrderActivity).contentView?.animate()?.translationX(0f)?.setDuration(200L)?.start()
            10 -> (target as NativeLabListActivity).composeView?.animate()?.translationY(0f)?.setDuration(200L)?.start()
            12 -> (target as NativeMyOrdersActivity).composeView?.animate()?.translationX(0f)?.setDuration(200L)?.start()
            13 -> (target as NativePaywallActivity).sheetRoot.animate()?.translationY(0f)?.setDuration(200L)?.start()
            14 -> (target as NativePendingOrderDetailActivity).rootView?.animate()?.translationX(0f)?.setDuration(200L)?.start()
            16 -> (target as NativeSelectFilmRollActivity).composeView?.animate()?.translationX(0f)?.setDuration(200L)?.start()
            17 -> (target as NativeSettingsActivity).composeView?.animate()?.translationY(0f)?.setDuration(200L)?.start()
            18 -> (target as NativeWebDAVBrowserActivity).composeView?.animate()?.translationY(0f)?.setDuration(200L)?.start()
            19 -> (target as NativeWebDAVConfigActivity).configViewRef?.animate()?.translationY(0f)?.setDuration(200L)?.start()
            20 -> (target as NativeWebDAVManageActivity).composeView?.animate()?.translationX(0f)?.setDuration(200L)?.start()
        }
    }

    /**
     * Moves the view in step with the gesture. Progress runs from 0 to 1, so a 1080 px wide view
     * at progress 0.25 sits 270 px to the right, and vertical sheets use height the same way.
     */
    override fun handleOnBackProgressed(position: BackEventCompat) {
        when (kind.toInt()) {
            0 -> throw UnsupportedOperationException("library-internal: OnBackPressedCallback delegate onProgressed")
            2 -> {
                val activity = target as NativeBaiduBrowserActivity
                // Mirrors the last branch of the pressed handler, so the sheet does not drift
                // while the press would only close a preview or go up a directory.
                if (activity.previewOverlay == null && (!activity.loggedIn || activity.currentPath == "/")) {
                    activity.composeView?.translationY = position.progress * activity.composeView!!.height
                }
            }

            3 -> (target as NativeBaiduManageActivity).composeView?.let { it.translationX = it.width * position.progress }
            4 -> (target as NativeCameraPickerActivity).composeView?.let { it.translationY = it.height * position.progress }
            5 -> (target as NativeCloudSyncSettingsActivity).rootView?.let { it.translationX = it.width * position.progress }
            6 -> (target as NativeConfirmOrderActivity).composeView?.let { it.translationX = it.width * position.progress }
            7 -> (target as NativeCreateFilmRollActivity).composeView?.let { it.translationY = it.height * position.progress }
            8 -> (target as NativeDevelopmentOrderActivity).contentView?.let { it.translationX = it.width * position.progress }
            10 -> (target as NativeLabListActivity).composeView?.let { it.translationY = it.height * position.progress }
            12 -> (target as NativeMyOrdersActivity).composeView?.let { it.translationX = it.width * position.progress }
            13 -> {
                val activity = target as NativePaywallActivity
                // sheetRoot is read directly, matching the pressed handler, where this screen has
                // no null fallback.
                activity.sheetRoot.translationY = activity.sheetRoot.height * position.progress
            }

            14 -> (target as NativePendingOrderDetailActivity).rootView?.let { it.translationX = it.width * position.progress }
            16 -> (target as NativeSelectFilmRollActivity).composeView?.let { it.translationX = it.width * position.progress }
            17 -> (target as NativeSettingsActivity).composeView?.let { it.translationY = it.height * position.progress }
            18 -> {
                val activity = target as NativeWebDAVBrowserActivity
                // Same guard as the last branch of the pressed handler for kind 18, so moving up a
                // path leaves the sheet in place.
                if (activity.currentItem == null && activity.currentPath.isEmpty()) {
                    activity.composeView?.let { it.translationY = it.height * position.progress }
                }
            }

            19 -> (target as NativeWebDAVConfigActivity).configViewRef?.let { it.translationY = it.height * position.progress }
            20 -> (target as NativeWebDAVManageActivity).composeView?.let { it.translationX = it.width * position.progress }
        }
    }

    /**
     * Cancelling the pending animation first keeps a still-running slide from overwriting the
     * translation the progress handler is about to set.
     */
    override fun handleOnBackStarted(position: BackEventCompat) {
        when (kind.toInt()) {
            0 -> throw UnsupportedOperationException("library-internal: OnBackPressedCallback delegate onStarted")
            2 -> {
                val activity = target as NativeBaiduBrowserActivity
                // Uses the progress handler's guard, so an animation on the sheet keeps running
                // when this gesture will not close it.
                if (activity.previewOverlay == null && (!activity.loggedIn || activity.currentPath == "/")) activity.composeView?.animate()?.cancel()
            }

            3 -> (target as NativeBaiduManageActivity).composeView?.animate()?.cancel()
            4 -> (target as NativeCameraPickerActivity).composeView?.animate()?.cancel()
            5 -> (target as NativeCloudSyncSettingsActivity).rootView?.animate()?.cancel()
            6 -> (target as NativeConfirmOrderActivity).composeView?.animate()?.cancel()
            7 -> (target as NativeCreateFilmRollActivity).composeView?.animate()?.cancel()
            8 -> (target as NativeDevelopmentOrderActivity).contentView?.animate()?.cancel()
            10 -> (target as NativeLabListActivity).composeView?.animate()?.cancel()
            12 -> (target as NativeMyOrdersActivity).composeView?.animate()?.cancel()
            13 -> (target as NativePaywallActivity).sheetRoot.animate()?.cancel()
            14 -> (target as NativePendingOrderDetailActivity).rootView?.animate()?.cancel()
            16 -> (target as NativeSelectFilmRollActivity).composeView?.animate()?.cancel()
            17 -> (target as NativeSettingsActivity).composeView?.animate()?.cancel()
            18 -> {
                val activity = target as NativeWebDAVBrowserActivity
                if (activity.currentItem == null && activity.currentPath.isEmpty()) activity.composeView?.animate()?.cancel()
            }

            19 -> (target as NativeWebDAVConfigActivity).configViewRef?.animate()?.cancel()
            20 -> (target as NativeWebDAVManageActivity).composeView?.animate()?.cancel()
        }
    }
}
