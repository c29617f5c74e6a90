/*
 * Handles the results of three activity-result requests for a MediaStore gallery activity, with
 * the constructor's `kind` choosing which one. Kind 0 re-reads the media permissions after a
 * request, stores the outcome on the activity and either starts loading media or renders the
 * denied state. Kind 1 sorts picked document URIs into image and TIFF groups, persists read access
 * to them, returns them to the caller as intent extras and finishes. Any other kind passes picked
 * URIs to `importPickedMedia`, or finishes if the list is empty.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import android.widget.Toast
import androidx.activity.result.ActivityResultCallback
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.selrotec.ui.gallery.NativeMediaStoreGalleryActivity
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * The result type is `Any`, so each branch casts it to what its request returns.
 */
class MediaStoreGalleryResultHandler(
    private val activity: NativeMediaStoreGalleryActivity,
    private val kind: Byte,
) : ActivityResultCallback<Any> {
    @Suppress("UNCHECKED_CAST")
    override fun onActivityResult(result: Any) {
        // 0 is the permission request, 1 is the document picker, and anything else is a media
        // pick.
        when (kind.toInt()) {
            0 -> {
                // Media permission request finished; re-check what is actually granted
                val sdk = Build.VERSION.SDK_INT
                // On API 34 and later, the partial "selected photos" grant counts as access just
                // like full image access.
                val granted = if (sdk >= 34) {
                    val imagesGranted = ContextCompat.checkSelfPermission(
                        activity,
                        "android.permission.READ_MEDIA_IMAGES",
                    ) == PackageManager.PERMISSION_GRANTED
                    val selectedGranted = ContextCompat.checkSelfPermission(
                        activity,
                        "android.permission.READ_MEDIA_VISUAL_USER_SELECTED",
                    ) == PackageManager.PERMISSION_GRANTED
                    imagesGranted || selectedGranted
                } else {
                    // API 33 uses `READ_MEDIA_IMAGES`, and earlier levels use
                    // `READ_EXTERNAL_STORAGE`.
                    ContextCompat.checkSelfPermission(
                        activity,
                        if (sdk < 33) "android.permission.READ_EXTERNAL_STORAGE" else "android.permission.READ_MEDIA_IMAGES",
                    ) == PackageManager.PERMISSION_GRANTED
                }
                activity.hasMediaAccess = granted
                activity.permissionResultReceived = true
                // The loading state is rendered before `loadMedia` starts, so a spinner shows
                // while it runs in a scope tied to the activity's lifecycle.
                if (granted) {
                    activity.isLoading = true
                    activity.render()
                    activity.lifecycleScope.launch {
                        activity.loadMedia()
                    }
                } else {
                    activity.isLoading = false
                    activity.render()
                }
            }
            1 -> {
                val uris = result as List<Uri>
                val images = ArrayList<Uri>()
                val tiffs = ArrayList<Uri>()
                for (uri in uris) {
                    // A missing type or name becomes an empty string, so a URI with neither
                    // matches none of the tests below.
                    val mimeType = activity.contentResolver.getType(uri)?.lowercase(Locale.ROOT) ?: ""
                    val fileName = MediaFiles.displayName(activity, uri)?.lowercase(Locale.ROOT) ?: ""
                    // A TIFF is recognised by any of five MIME types or by a `.tif` or `.tiff`
                    // name.
                    val isTiff = mimeType == "image/tiff" || mimeType == "image/tif" ||
                        mimeType == "image/x-tiff" || mimeType == "application/tiff" ||
                        mimeType == "application/x-tiff" || fileName.endsWith(".tif") ||
                        fileName.endsWith(".tiff")
                    if (!isTiff) {
                        val baseMimeType = activity.contentResolver.getType(uri)
                            ?.substringBefore(";")
                            ?.let { LocaleText.lowercase(it, Locale.ROOT) } ?: ""
                        val name = MediaFiles.displayName(activity, uri)?.lowercase(Locale.ROOT) ?: ""
                        val isImage = when (baseMimeType) {
                            "image/tiff", "image/tif", "application/tiff", "application/x-tiff", "image/x-tiff" -> false
                            else -> if (name.endsWith(".tif") || name.endsWith(".tiff")) {
                                false
                            } else if (baseMimeType.startsWith("image/")) {
                                true
                            } else if (baseMimeType == "application/octet-stream") {
                                MediaFiles.hasImageExtension(name)
                            } else {
                                MediaFiles.hasImageExtension(name)
                            }
                        }
                        if (isImage) {
                            images.add(uri)
                        }
                    } else {
                        tiffs.add(uri)
                    }
                }
                // Only non-empty groups are added. The map never gets a `SAF_JPEG` key, so the
                // JPEG extra is sent as an empty list.
                val grouped = buildMap {
                    if (images.isNotEmpty()) {
                        put(GalleryImportSource.SAF_IMAGE, images)
                    }
                    if (tiffs.isNotEmpty()) {
                        put(GalleryImportSource.SAF_TIFF, tiffs)
                    }
                }
                // An empty pick adds nothing and shows nothing. A non-empty pick with no usable
                // file shows a "no importable image files found" toast. In both cases the activity
                // stays open.
                if (grouped.isEmpty()) {
                    if (uris.isNotEmpty()) {
                        Toast.makeText(activity, "未找到可导入的图片文件", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    for (uri in grouped.values.flatten()) {
                        // Each URI's persistable read grant is attempted separately; a failure is
                        // only logged, and that URI is still returned.
                        runCatching {
                            activity.contentResolver.takePersistableUriPermission(
                                uri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION,
                            )
                        }.exceptionOrNull()?.let {
                            Log.w("MediaStoreGallery", "Persistable read permission failed for $uri", it)
                        }
                    }
                    val imageUris = grouped[GalleryImportSource.SAF_IMAGE] ?: emptyList()
                    val jpegUris = grouped[GalleryImportSource.SAF_JPEG] ?: emptyList()
                    val tiffUris = grouped[GalleryImportSource.SAF_TIFF] ?: emptyList()
                    activity.setResult(
                        Activity.RESULT_OK,
                        Intent()
                            .putParcelableArrayListExtra(
                                "com.selrotec.extra.NATIVE_MEDIA_STORE_GALLERY_IMAGE_URIS",
                                ArrayList(imageUris),
                            )
                            .putParcelableArrayListExtra(
                                "com.selrotec.extra.NATIVE_MEDIA_STORE_GALLERY_JPEG_URIS",
                                ArrayList(jpegUris),
                            )
                            .putParcelableArrayListExtra(
                                "com.selrotec.extra.NATIVE_MEDIA_STORE_GALLERY_TIFF_URIS",
                                ArrayList(tiffUris),
                            ),
                    )
                    // The result intent is set before `finish`, so the caller receives the three
                    // URI lists.
                    activity.finish()
                }
            }
            else -> {
                val uris = result as List<Uri>
                // An empty list closes the activity with no result set here.
                if (uris.isNotEmpty()) {
                    activity.importPickedMedia(uris)
                } else {
                    activity.finish()
                }
            }
        }
    }
}
