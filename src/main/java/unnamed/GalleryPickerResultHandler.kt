/*
 * Turns results from NativeHomeActivity's launchers into work, with the kind byte fixed at
 * construction choosing how the result is read. Picked URIs and the custom gallery's extras become
 * batch tasks on the activity's view model for its pendingSource, and the film roll detail opens
 * once they have started. A permissions result re-checks media read access for the API level
 * before the custom gallery is launched. Any other kind runs and then clears the view model's
 * one-shot completion callback.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.core.content.ContextCompat
import com.selrotec.NativeHomeActivity
import com.selrotec.ui.gallery.NativeMediaStoreGalleryActivity
import kotlin.jvm.internal.Ref

class GalleryPickerResultHandler(
    private val activity: NativeHomeActivity,
    private val kind: Byte
) : ResultCallback {

    override fun onResult(result: Any?) {
        when (kind.toInt()) {
            0 -> {
                // The cast only checks that result is a List, so a result of another type throws
                // ClassCastException.
                @Suppress("UNCHECKED_CAST")
                val uris = result as List<Uri>
                val source = activity.pendingSource
                // An empty selection or a missing pending source starts nothing and leaves the
                // detail screen closed.
                if (source != null && !uris.isEmpty()) {
                    activity.getViewModel().startBatchTask(
                        activity,
                        source,
                        uris,
                        MediaCategory.GALLERY_OR_DEFAULT,
                        HomeActivityAction(activity, 2)
                    )
                    activity.openFilmRollDetail(source)
                }
            }
            1 -> {
                val activityResult = result as ActivityResult
                val source = activity.pendingSource
                // -1 is Activity.RESULT_OK, so a cancelled gallery leaves everything untouched.
                if (activityResult.resultCode == -1 && source != null) {
                    val data = activityResult.data
                    // Batches are added in a fixed order: the channel's category, then SAF_IMAGE,
                    // SAF_JPEG and SAF_TIFF, each only when its extra holds URIs; a null intent
                    // yields no batches.
                    val batches = buildList<Pair<MediaCategory, List<Uri>>> {
                        val galleryUris: List<Uri> =
                            data?.getParcelableArrayListExtra<Uri>("com.selrotec.extra.NATIVE_MEDIA_STORE_GALLERY_URIS")
                                ?: emptyList()
                        val channel = data?.getStringExtra("com.selrotec.extra.NATIVE_MEDIA_STORE_GALLERY_CHANNEL")
                        // A missing or blank channel drops the general URI list even when it holds
                        // items.
                        if (!galleryUris.isEmpty() && channel != null && !channel.isBlank()) {
                            // An unrecognised channel name skips these URIs instead of failing.
                            val category = runCatching { MediaCategory.valueOf(channel) }.getOrNull()
                            if (category != null) {
                                add(category to galleryUris)
                            }
                        }

                        val imageUris: List<Uri> =
                            data?.getParcelableArrayListExtra<Uri>("com.selrotec.extra.NATIVE_MEDIA_STORE_GALLERY_IMAGE_URIS")
                                ?: emptyList()
                        if (!imageUris.isEmpty()) {
                            add(MediaCategory.SAF_IMAGE to imageUris)
                        }

                        val jpegUris: List<Uri> =
                            data?.getParcelableArrayListExtra<Uri>("com.selrotec.extra.NATIVE_MEDIA_STORE_GALLERY_JPEG_URIS")
                                ?: emptyList()
                        if (!jpegUris.isEmpty()) {
                            add(MediaCategory.SAF_JPEG to jpegUris)
                        }

                        val tiffUris: List<Uri> =
                            data?.getParcelableArrayListExtra<Uri>("com.selrotec.extra.NATIVE_MEDIA_STORE_GALLERY_TIFF_URIS")
                                ?: emptyList()
                        if (!tiffUris.isEmpty()) {
                            add(MediaCategory.SAF_TIFF to tiffUris)
                        }
                    }

                    if (!batches.isEmpty()) {
                        // The same IntRef objects go to every callback, so all batches from this
                        // result share one set of counters, with batchCount holding how many were
                        // started; gallery URIs plus JPEG URIs give 2.
                        val batchCount = Ref.IntRef()
                        batchCount.element = batches.size
                        val completedBatches = Ref.IntRef()
                        val succeededCount = Ref.IntRef()
                        val failedCount = Ref.IntRef()

                        for ((category, uris) in batches) {
                            activity.getViewModel().startBatchTask(
                                activity,
                                source,
                                uris,
                                category,
                                ComposeLambda(completedBatches, succeededCount, failedCount, batchCount, activity, 1)
                            )
                        }

                        activity.openFilmRollDetail(source)
                    }
                }
            }
            2 -> {
                // Access is decided from the current permission state, not from the map's entries.
                result as Map<*, *>
                val sdkInt = Build.VERSION.SDK_INT
                // API 34 and above accept either READ_MEDIA_IMAGES or
                // READ_MEDIA_VISUAL_USER_SELECTED; API 33 needs READ_MEDIA_IMAGES and older levels
                // READ_EXTERNAL_STORAGE. A checkSelfPermission result of 0 means granted.
                if (sdkInt >= 34) {
                    val imagesGranted =
                        ContextCompat.checkSelfPermission(activity, "android.permission.READ_MEDIA_IMAGES") == 0
                    val selectedGranted =
                        ContextCompat.checkSelfPermission(activity, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED") == 0
                    if (!imagesGranted && !selectedGranted) {
                        // Duration 1 is Toast.LENGTH_LONG, and returning keeps the gallery from
                        // opening.
                        Toast.makeText(activity, "未授予相册权限，无法打开本地相册", 1).show()
                        return
                    }
                } else if (ContextCompat.checkSelfPermission(
                        activity,
                        if (sdkInt < 33) "android.permission.READ_EXTERNAL_STORAGE" else "android.permission.READ_MEDIA_IMAGES"
                    ) != 0
                ) {
                    Toast.makeText(activity, "未授予相册权限，无法打开本地相册", 1).show()
                    return
                }

                activity.requestPermissionLauncher.launch(Intent(activity, NativeMediaStoreGalleryActivity::class.java))
            }
            else -> {
                val activityResult = result as ActivityResult
                val viewModel = activity.getViewModel()
                // The callback runs only on RESULT_OK but is cleared after every result, so a
                // cancelled flow cannot fire it later.
                if (activityResult.resultCode == -1) {
                    viewModel.onCompleteCallback?.invoke()
                }
                viewModel.onCompleteCallback = null
            }
        }
    }
}
