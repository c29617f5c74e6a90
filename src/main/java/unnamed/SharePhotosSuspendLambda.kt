/*
 * Shares a list of photos. Each photo is resolved to an image source and loaded on the IO
 * dispatcher; the Uris gathered are then handed to a system chooser. The loop locals live in
 * fields, so a load that suspends resumes straight back into the loop. Each outcome adds its Uri,
 * counts a permission skip, or is dropped when it is ERROR. With no Uris, the user sees a
 * permission dialog or a toast. Otherwise a SEND or SEND_MULTIPLE intent carries the Uris.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.widget.Toast
import com.selrotec.NativeFilmRollDetailActivity
import com.selrotec.data.model.Photo
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Ref

internal class SharePhotosSuspendLambda(
    @JvmField val activity: NativeFilmRollDetailActivity,
    @JvmField val photos: ArrayList<Photo>,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    @JvmField var photosList: List<Any?>? = null
    @JvmField var skippedCount: Ref.IntRef? = null
    @JvmField var photoIterable: Any? = null
    @JvmField var detailActivity: NativeFilmRollDetailActivity? = null
    @JvmField var iterator: Iterator<*>? = null
    @JvmField var currentItem: Any? = null
    @JvmField var photo: Any? = null
    @JvmField var photoLabel: Any? = null
    @JvmField var index: Int = 0
    @JvmField var started: Boolean = false

    override fun create(any: Any?, cont: Continuation<*>): SharePhotosSuspendLambda {
        return SharePhotosSuspendLambda(activity, photos, cont as Continuation<Any?>)
    }

    override fun invoke(any1: Any?, any2: Any?): Any? {
        return (create(any1, any2 as Continuation<*>) as SharePhotosSuspendLambda).invokeSuspend(Result.success(Unit))
    }

    public override fun invokeSuspend(any: Result<Any?>): Any? {
        val coroutineSuspended = COROUTINE_SUSPENDED
        val collectedUris: MutableList<Any?>
        val skippedCount: Ref.IntRef
        val photoIterator: Iterator<*>
        val detailActivity: NativeFilmRollDetailActivity
        val i: Int
        if (started) {
            // resumed after loading a photo: restore the loop state and handle its outcome
            i = this.index
            photoIterator = this.iterator as Iterator<*>
            detailActivity = this.detailActivity as NativeFilmRollDetailActivity
            skippedCount = this.skippedCount as Ref.IntRef
            collectedUris = this.photosList as MutableList<Any?>
            // getOrThrow rethrows a failed load. ERROR outcomes fall through and are neither
            // collected nor counted, and an unmatched outcome calls Failures.noWhenBranchMatched
            // and returns null.
            val outcome = any.getOrThrow() as ImageSourceOutcome
            if (outcome is ImageSourceResult) {
                collectedUris.add(outcome.uri)
            } else if (outcome == ImageSourceStatus.NO_PERMISSION) {
                skippedCount.element++
            } else if (outcome != ImageSourceStatus.ERROR) {
                Failures.noWhenBranchMatched()
                return null
            }
        } else {
            any.getOrThrow()
            collectedUris = ArrayList()
            skippedCount = Ref.IntRef()
            photoIterator = photos.iterator()
            detailActivity = activity
            i = 0
        }

        while (photoIterator.hasNext()) {
            val photo = photoIterator.next() as Photo

            // Both lookups read the current value of the view model's URL maps by photo id; a
            // photo missing from a map passes null for that argument.
            val dir = (detailActivity.getViewModel().photoUrls.flow.value as Map<*, *>)[photo.id] as String?
            val thumb = (detailActivity.getViewModel().extraPhotoUrls.flow.value as Map<*, *>)[photo.id] as String?

            val source = PhotoUtils.resolveImageSource(photo, DisplayMode.GRID, dir, null, thumb)

            // Loop state is written to fields before the load starts. If the load suspends, this
            // method returns, and it is later re-entered through the started branch, which
            // rebuilds its locals from these fields.
            this.photosList = collectedUris
            this.skippedCount = skippedCount
            this.detailActivity = detailActivity
            this.iterator = photoIterator
            this.index = i
            this.started = true
            val result = suspend { kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { ActivityPhotoLambda(detailActivity, photo, source, null, 8).invoke() } }.startCoroutineUninterceptedOrReturn(this)
            if (result == coroutineSuspended) {
                return coroutineSuspended
            }

            // A load that finishes without suspending is handled here just as the resumed branch
            // handles it, so any change to outcome handling must be made in both places.
            if (result is ImageSourceResult) {
                collectedUris.add(result.uri)
            } else if (result == ImageSourceStatus.NO_PERMISSION) {
                skippedCount.element++
            } else if (result != ImageSourceStatus.ERROR) {
                Failures.noWhenBranchMatched()
                return null
            }
        }

        // With an empty result, a positive skip count such as 2 goes to the permission dialog.
        // Otherwise a short toast is shown, which also covers an empty photo list.
        if (collectedUris.isEmpty()) {
            val skipped = skippedCount.element
            if (skipped > 0) {
                PhotoShareHelper.showPermissionDialog(activity, skipped)
            } else {
                Toast.makeText(activity, "无法分享：未加载到图片", 0).show()
            }
        } else {
            // Example: one Uri gives ACTION_SEND with a single Uri extra, while three give
            // ACTION_SEND_MULTIPLE with an ArrayList of all three.
            val action = if (collectedUris.size == 1) "android.intent.action.SEND" else "android.intent.action.SEND_MULTIPLE"
            val shareIntent2 = Intent(action)
            shareIntent2.setType("image/*")
            // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app read
            // the shared content Uris.
            shareIntent2.addFlags(1)

            val uriList = collectedUris
            if (uriList.size == 1) {
                val first = uriList.first()
                shareIntent2.putExtra("android.intent.extra.STREAM", first as Uri)
            } else {
                shareIntent2.putParcelableArrayListExtra(
                    "android.intent.extra.STREAM",
                    ArrayList(uriList) as ArrayList<out Parcelable>
                )
            }

            // ClipData repeats every Uri: three Uris give one newUri call and two addItem calls,
            // so the read grant reaches each item through the chooser.
            val firstUri = collectedUris.first() as Uri
            val remaining = collectedUris.drop(1)
            val clipData = ClipData.newUri(activity.getContentResolver(), "照片", firstUri)
            for (remainingUri in remaining) {
                clipData.addItem(ClipData.Item(remainingUri as Uri))
            }
            shareIntent2.setClipData(clipData)

            // Either failure returns early, so the skip toast below is not shown. A
            // SecurityException shows the permission dialog even when the skip count is 0.
            try {
                activity.startActivity(Intent.createChooser(shareIntent2, null as String?))
            } catch (e: SecurityException) {
                PhotoShareHelper.showPermissionDialog(activity, skippedCount.element)
                return Unit
            } catch (e: Exception) {
                Toast.makeText(activity, "分享失败：无法访问图片数据", 0).show()
                return Unit
            }

            // Runs only once the chooser has opened, telling the user how many photos were
            // shared and how many were skipped.
            val skipped2 = skippedCount.element
            if (skipped2 > 0) {
                Toast.makeText(
                    activity,
                    DrawableFactory.format("已分享 ", collectedUris.size, skipped2, " 张，另有 ", " 张因相册权限无法读取"),
                    1
                ).show()
            }
        }

        return Unit
    }
}
