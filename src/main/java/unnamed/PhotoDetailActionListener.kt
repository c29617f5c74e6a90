/*
 * Handles taps on NativePhotoDetailActivity's controls, with one listener instance per control
 * chosen by its action code. onClick reads the activity's current photo and then opens a bottom
 * sheet, dismisses the detail view, starts a share job, toggles or clears the original-image
 * download, or rotates the photo a quarter turn counter-clockwise. State lives on the activity and
 * its view model; the listener reads and writes it and launches longer work as coroutines in the
 * activity's lifecycle scope or the view model's scope.
 */
package unnamed

import android.animation.ValueAnimator
import android.graphics.Color
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.selrotec.NativePhotoDetailActivity
import com.selrotec.data.model.Photo
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.ranges.coerceAtMost

/**
 * The action byte is fixed at construction; codes 0 to 3 pick their own branches, and any other
 * value, including negative bytes, goes to the rotate branch.
 */
class PhotoDetailActionListener(
    val activity: NativePhotoDetailActivity,
    val action: Byte
) : View.OnClickListener {

    /**
     * The clicked view is ignored; every branch except dismissal reads the photo from the activity
     * at tap time and returns quietly when there is none.
     */
    override fun onClick(view: View?) {
        when (action.toInt()) {
            0 -> {
                val currentPhoto = activity.currentPhoto() ?: return
                val filmRoll = activity.filmRoll ?: return

                // photoRef and selectedAlbumRef are mutable holders given to both the sheet's
                // content builder and its ActionDispatcher2, so a value one of them stores is seen
                // by the other.
                val photoRef = Ref.ObjectRef<Photo>().apply { element = currentPhoto }
                val sdf = SimpleDateFormat("yyyy\u5e74M\u6708d\u65e5", Locale.getDefault())
                val selectedAlbumRef = Ref.ObjectRef<Any?>()
                SheetCounter.count.incrementAndGet()

                // Builds the sheet content from the photo, its film roll, the shared holders and
                // the date formatter; the cast lets showBottomSheet take it as a builder callback.
                val function0 = PhotoDetailFunction(
                    activity, currentPhoto, filmRoll, selectedAlbumRef, photoRef, sdf, 1
                )

                SelrotecHelpers2.showBottomSheet(
                    activity,
                    ThemeColors.dark,
                    Color.rgb(0x12, 0x12, 0x12),
                    intArrayOf(16, 14, 16, 24),
                    null,
                    ActionDispatcher2(selectedAlbumRef, photoRef, activity, 20),
                    function0 as (SheetBuilder) -> Unit,
                    240
                )
            }

            1 -> {
                activity.dismissDetail(true)
            }

            2 -> { // Share
                val currentPhoto = activity.currentPhoto() ?: return
                // The share button acts as a lock: it is disabled before the job launches, so
                // later taps return here until it is re-enabled, which this method never does.
                if (!activity.shareButton.isEnabled) return

                activity.shareButton.isEnabled = false
                CoroutineLaunchers.launch(
                    LifecycleScopes.scopeOf(activity), null, null,
                    SuspendTaskLambda(activity, currentPhoto, null, 26), 3
                )
            }

            3 -> { // Original image request toggle
                val currentPhoto = activity.currentPhoto() ?: return

                // Logged before any state change, so alreadyRequested reflects the state at the
                // moment of the tap; the photo id is cut to its first 8 characters.
                Analytics.logEvent(
                    "tapOriginal",
                    "photoId" to currentPhoto.id.take(8),
                    "alreadyRequested" to activity.requestedOriginalIds.contains(currentPhoto.id),
                    "svip" to activity.isSvip,
                    "status" to currentPhoto.status
                )

                if (activity.requestedOriginalIds.contains(currentPhoto.id)) {
                    // Cancel pending original download
                    val targetViewModel = activity.viewModel()
                    // The view model, roll id and photo id are captured first, so the cancel task
                    // works on the values from this tap.
                    val targetRollId = activity.rollId
                    val targetPhotoId = currentPhoto.id

                    targetViewModel.clearOriginalProgress(targetPhotoId)
                    // Removing the job from entries and cancelling it stops the local download; a
                    // missing entry only skips that step, and CancelOriginalTask below is launched
                    // either way.
                    val downloadTask = targetViewModel.entries.remove(targetPhotoId) as kotlinx.coroutines.Job?
                    if (downloadTask != null) {
                        downloadTask.cancel(null)
                    }

                    CoroutineLaunchers.launch(
                        ViewModelScopes.scopeOf(targetViewModel), null, null,
                        CancelOriginalTask(targetViewModel, targetRollId, targetPhotoId, null, 0), 3
                    )

                    // The set is replaced with a new one rather than changed in place, and the UI
                    // is then refreshed from it.
                    activity.requestedOriginalIds = activity.requestedOriginalIds.minus(currentPhoto.id)
                    activity.refreshOriginalState()
                } else {
                    if (activity.canRequestOriginal(currentPhoto)) {
                        // A null assetIdentifier becomes an empty string, which matches none of
                        // the prefix checks below.
                        val assetId = currentPhoto.assetIdentifier ?: ""
                        var formattedSizeStr = ""

                        // A locally cached Baidu original is offered for clearing instead of a new request
                        if (assetId.startsWith("baidu:") && (activity.isSvip || (currentPhoto.assetIdentifier?.startsWith("baidu:") == true && currentPhoto.fileName.substringAfterLast(".", "").endsWith("avif")))) {
                            // The branch opens for Baidu assets when isSvip is set or the
                            // extension ends in avif, as in "x.avif"; a name with no dot gives an
                            // empty extension. Clearing also needs an id from the asset identifier
                            // and a local source file, and if either is missing, control falls
                            // through to a new request.
                            val sourceFileId = extractSecondPart(assetId)
                            if (sourceFileId != null && findSourceFile(activity, sourceFileId) != null) {
                                // AVIF files are not cleared this way: a notice dialog is shown
                                // and the method returns without starting a request.
                                if (currentPhoto.assetIdentifier?.startsWith("baidu:") == true && currentPhoto.fileName.substringAfterLast(".", "").endsWith("avif")) {
                                    SelrotecUtils4.createSelrotecAlertDialog(activity)
                                        .setTitle("AVIF \u65e0\u6cd5\u6e05\u7406\u7f13\u5b58")
                                        .also { dialog ->
                                            dialog.setMessage("AVIF \u6587\u4ef6\u53ea\u80fd\u901a\u8fc7\u4e0b\u8f7d\u6e90\u6587\u4ef6\u6765\u89c2\u770b\uff0c\u56e0\u6b64\u6682\u4e0d\u652f\u6301\u6e05\u7406\u7f13\u5b58\uff0c\u4ee5\u514d\u91cd\u590d\u4e0b\u8f7d\u6d6a\u8d39\u6d41\u91cf")
                                            dialog.setPositiveButton("\u77e5\u9053\u4e86", null)
                                            dialog.show()
                                        }
                                    return
                                }

                                val sourceFile = findSourceFile(activity, sourceFileId) ?: return
                                // The file length feeds the size shown in the title; a length of
                                // zero leaves formattedSizeStr empty, so the title has no size.
                                val fileSize = sourceFile.length()

                                if (fileSize > 0) {
                                    val formattedSize = if (fileSize <= 0) "0 B" else {
                                        // sizeLevel is the base-1024 exponent, capped at 3. For
                                        // 3,500,000 bytes, log10 6.54 / 3.01 = 2.17 gives level 2,
                                        // and 3,500,000 / 1024² = 3.34 prints as "3.3" with
                                        // SIZE_UNITS[2]; 500 bytes gives level 0 and "500.0".
                                        val sizeLevel = (Math.log10(fileSize.toDouble()) / Math.log10(1024.0)).toInt().coerceAtMost(3)
                                        // String.format without a locale uses the default one, so
                                        // the decimal separator follows the device setting.
                                        String.format("%.1f %s", fileSize.toDouble() / Math.pow(1024.0, sizeLevel.toDouble()), SelrotecUtils3.SIZE_UNITS[sizeLevel])
                                    }
                                    // All spaces are stripped, including the one between number
                                    // and unit, before the size goes into the title.
                                    formattedSizeStr = formattedSize.replace(" ", "")
                                }

                                val dialogTitle = if (formattedSizeStr.isEmpty()) "\u662f\u5426\u6e05\u7406\u539f\u56fe\u7f13\u5b58\uff1f" else ComposeNodeHelper.concat("\u662f\u5426\u6e05\u7406\u539f\u56fe\u7f13\u5b58\uff08", formattedSizeStr, "\uff09\uff1f")

                                // The neutral button only dismisses; the positive one hands the
                                // photo and source file to DialogClickListener, and the method
                                // returns without marking a request.
                                SelrotecUtils4.createSelrotecAlertDialog(activity).setTitle(dialogTitle).also { dialog ->
                                    dialog.setMessage("\u53ea\u5220\u9664\u672c\u673a\u7f13\u5b58\uff0c\u7f51\u76d8\u91cc\u7684\u6e90\u6587\u4ef6\u4e0d\u53d7\u5f71\u54cd")
                                    dialog.setNeutralButton("\u53d6\u6d88", null)
                                    dialog.setPositiveButton("\u6e05\u7406", DialogClickListener(currentPhoto, sourceFile, activity, 2))
                                    dialog.show()
                                }
                                return
                            }
                        }
                        // The id is marked as requested before any load starts, so it stays marked
                        // even when nothing below launches work, as with a blank cloudKey and no
                        // known prefix, or a blocked requestPolicy.
                        activity.requestedOriginalIds = activity.requestedOriginalIds.plus(currentPhoto.id)
                        if (assetId.startsWith("baidu:")) {
                            activity.viewModel().loadBaiduPhoto(activity, activity.rollId, currentPhoto, true)
                        } else if (assetId.startsWith("webdav:")) {
                            activity.viewModel().loadWebdavPhoto(activity, activity.rollId, currentPhoto, true)
                        } else if (!currentPhoto.cloudKey.isNullOrBlank()) {
                            val targetViewModel = activity.viewModel()
                            // isBlocked gates only the cloud request; refreshOriginalState still
                            // runs afterwards.
                            if (!targetViewModel.requestPolicy.isBlocked()) {
                                CoroutineLaunchers.launch(
                                    ViewModelScopes.scopeOf(targetViewModel), null, null,
                                    RequestOriginalTask(currentPhoto.id, currentPhoto.cloudKey, targetViewModel, null), 3
                                )
                            }
                        }
                        activity.refreshOriginalState()
                    } else {
                        activity.refreshOriginalState()
                    }
                }
            }

            else -> { // Rotate by 90 degrees counter-clockwise
                val currentPhoto = activity.currentPhoto()
                // A non-null rotatingPhotoId means a rotation is under way, so taps are ignored
                // until it is cleared.
                if (currentPhoto == null || activity.rotatingPhotoId != null) return

                // targetRotation adds 270 rather than subtracting 90, so the remainder stays
                // non-negative for non-negative rotations, while rotatedAngle is left unwrapped
                // for the animation. Rotation 0 gives -90 and 270; rotation 90 gives 0 and (90 +
                // 270) % 360 = 0.
                val rotatedAngle = currentPhoto.rotation - 90.0f
                val targetRotation = (currentPhoto.rotation + 270) % 360

                // The pending state is recorded and the rotation UI refreshed before the animation
                // starts.
                activity.rotatingPhotoId = currentPhoto.id
                activity.pendingRotation = targetRotation
                activity.pendingRotationState = null
                activity.refreshRotationUi()

                val recyclerViewAdapter = activity.adapter
                val photoId = currentPhoto.id
                val originalRotation = currentPhoto.rotation.toFloat()
                val callback = BackupCallback(activity, currentPhoto, 0)

                // Set once a visible item has been animated
                var animated = false
                val recyclerView = recyclerViewAdapter.recyclerView
                if (recyclerView != null) {
                    // Only views attached to the RecyclerView are searched; the first holder
                    // showing this photo with a loaded drawable is animated and the loop stops.
                    for (i in 0 until recyclerView.childCount) {
                        val viewHolder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i)) as? PhotoViewHolder2
                        if (viewHolder != null) {
                            val animTracker = viewHolder.imageView
                            if (viewHolder.photoId == photoId && animTracker.drawable != null) {
                                // Photos with no recorded mode are treated as
                                // RAW_WITH_VIEW_ROTATION.
                                val rotationMode = recyclerViewAdapter.rotationModes[photoId] ?: RotationMode.RAW_WITH_VIEW_ROTATION
                                val currentOffset = recyclerViewAdapter.rotationOffset.toFloat()

                                val startVal: Float
                                val endVal: Float
                                // Both modes subtract the adapter's rotationOffset and turn by
                                // -90. BAKED_ROTATION_ZERO starts from zero, so offset 0 gives 0
                                // to -90; the other mode starts at the photo's rotation, so
                                // rotation 180 and offset 0 give 180 to 90.
                                if (rotationMode == RotationMode.BAKED_ROTATION_ZERO) {
                                    startVal = -currentOffset
                                    endVal = startVal - 90.0f
                                } else {
                                    endVal = rotatedAngle - currentOffset
                                    startVal = originalRotation - currentOffset
                                }

                                val animator = animTracker.animator
                                // A running animation on this view is cancelled first, so two
                                // animators never drive the same view.
                                if (animator != null) {
                                    animator.cancel()
                                }

                                // A fresh flag for each animation, shared only with this
                                // animation's listener.
                                val reassignedAnimator = Ref.BooleanRef()

                                val animation = ValueAnimator.ofFloat(startVal, endVal)
                                animation.duration = 220L
                                animation.interpolator = DecelerateInterpolator()
                                animation.addUpdateListener(AnimationUpdater(7, animTracker))
                                animation.addListener(CancellableAnimatorListener(reassignedAnimator, animTracker, callback))
                                animation.start()

                                // Stored on the view so the next rotation can cancel it.
                                animTracker.animator = animation
                                animated = true
                                break
                            }
                        }
                    }
                }

                // With no visible, loaded item to animate, the photo and the rotation UI are
                // refreshed directly.
                if (!animated) {
                    activity.refreshPhoto(currentPhoto.id)
                    activity.refreshRotationUi()
                }

                // Scheduled 2500 ms after the tap whether or not an animation ran, carrying the
                // target rotation.
                activity.rotateButton.postDelayed(DispatchRunnable3(activity, currentPhoto, targetRotation, 5), 2500L)
            }
        }
    }
}
