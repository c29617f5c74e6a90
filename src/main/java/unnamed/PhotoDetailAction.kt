/*
 * Each invoke returns either Unit or an object. Kind 0 returns a new DiagnosticsState after
 * injecting the activity, kind 4 returns a new PhotoDetailDelegate, and any kind above 9 returns
 * the activity's viewerState. The other kinds act on the activity and return Unit.
 */
package unnamed

import android.Manifest
import android.os.Build
import com.selrotec.NativePhotoDetailActivity

/** Runs one of the photo viewer's actions, chosen by [kind]. */
class PhotoDetailAction(
    @JvmField val activity: NativePhotoDetailActivity,
    @JvmField val kind: Byte,
) : Function0<Any?> {

    override fun invoke(): Any? = when (kind) {
        0.toByte() -> {
            ActivityInjector(activity, 16).onContextAvailable(activity)
            // fails fast while the upload service is not injected yet
            activity.diagnosticUploadService
            val state = DiagnosticsState()
            ArrayDeque<Any?>()
            state
        }
        1.toByte() -> {
            // The info toggle is ignored while anything is loading, so info cannot flip during a
            // load.
            if (activity.loadingCount == 0) {
                activity.infoVisible = !activity.infoVisible
                NativePhotoDetailActivity.refreshPager(activity)
                activity.updateUi()
            }
            Unit
        }
        2.toByte() -> {
            activity.showProgress(true)
            Unit
        }
        3.toByte() -> {
            // The permission set depends on API level: 34 and above request READ_MEDIA_IMAGES and
            // READ_MEDIA_VISUAL_USER_SELECTED, 33 requests READ_MEDIA_IMAGES, and lower levels
            // request READ_EXTERNAL_STORAGE.
            activity.permissionLauncher.launch(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    arrayOf(
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
                    )
                } else {
                    arrayOf(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE)
                }
            )
            Unit
        }
        4.toByte() -> PhotoDetailDelegate(activity)
        5.toByte() -> {
            // Posting runs the task on the root view's message queue, after the current work
            // finishes.
            activity.root.post(PhotoDetailTask(activity, 1))
            Unit
        }
        6.toByte() -> {
            // The overlay runs at most once, because it is cleared afterwards; a null overlay is
            // skipped.
            activity.overlay?.runIfEnabled()
            activity.overlay = null
            Unit
        }
        7.toByte() -> {
            activity.finishAfterTransition()
            Unit
        }
        8.toByte() -> {
            // Kinds 8 and 9 both dismiss and clear the dialog, so a second call does nothing.
            activity.dialog?.dismiss()
            activity.dialog = null
            Unit
        }
        9.toByte() -> {
            activity.dialog?.dismiss()
            activity.dialog = null
            Unit
        }
        else -> activity.viewerState
    }
}
