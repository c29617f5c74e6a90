/*
 * Lets the user choose images and hands their content URIs back to the caller as this activity's
 * result. On start it uses a photo picker when the device offers one; otherwise it checks or
 * requests media permission and loads images from MediaStoreGalleryRepository in a coroutine. The
 * fields hold shared state: images, sortOrder, showVideos, hasMediaPermission and fullAccess are
 * written by the permission callback and loadImages, then read by refreshGallery. refreshGallery
 * pushes that state into MediaStoreGalleryView, rebuilding the album index only when a new image
 * list arrives. A pick from either the system picker or the in-app grid ends in
 * returnSelectedImages, which sets RESULT_OK and finishes.
 */
package com.selrotec.ui.gallery

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.os.ext.SdkExtensions
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.selrotec.BuildConfig
import kotlinx.coroutines.launch
import unnamed.AlbumIndex
import unnamed.GalleryAlbum
import unnamed.GalleryImage
import unnamed.MediaCategory
import unnamed.MediaStoreGalleryRepository
import unnamed.MediaStoreGalleryView
import unnamed.PhotoImageBinder
import unnamed.SortOrder

class NativeMediaStoreGalleryActivity : ComponentActivity() {

    lateinit var galleryView: MediaStoreGalleryView
    var images: List<GalleryImage> = emptyList()
    var sortOrder: SortOrder = SortOrder.DATE_TAKEN
    var showVideos: Boolean = false
    var hasMediaPermission: Boolean = false
    var permissionDenied: Boolean = false
    /**
     * Read once from the build config, this turns on the memory override and the stress pass in
     * refreshGallery.
     */
    val lowResMode by lazy { BuildConfig.LOW_RES_SMOKE }
    /**
     * While true, refreshGallery shows the progress bar and hides both the grid and the empty
     * view; loadImages clears it once images arrive.
     */
    var fullAccess: Boolean = true

    val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { grantResults ->
        permissionDenied = grantResults.values.any { !it }
        // Both flags can be true at once; on Android 14, granting only
        // READ_MEDIA_VISUAL_USER_SELECTED still counts as having permission.
        hasMediaPermission = grantResults.values.any { it }
        // Set before refreshGallery so the progress bar shows until loadImages completes.
        fullAccess = hasMediaPermission
        refreshGallery()
        if (hasMediaPermission) {
            loadImages()
        }
    }

    val storagePermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        permissionDenied = !granted
        if (granted) {
            refreshGallery()
        }
    }

    /**
     * The picker limit of 100 matches the selectionLimit that refreshGallery gives the in-app
     * grid.
     */
    val pickImagesLauncher = registerForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(100)
    ) { uris: List<Uri> ->
        if (uris.isNotEmpty()) {
            returnSelectedImages(uris)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view reports navigation, permission, picking, selection and sort changes back
        // through these callbacks.
        galleryView = MediaStoreGalleryView(this).apply {
            onNavigateBack = { finish() }
            onRequestPermission = ::requestMediaPermission
            onPickFiles = { pickImagesLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }
            onImagesSelected = { list -> returnSelectedImages(list) }
            // showVideos holds the direction that the load query reads (true: ascending), so a
            // new order or direction loads the images again in it.
            onSortChanged = { order, ascending ->
                if (sortOrder != order || showVideos != ascending) {
                    sortOrder = order
                    showVideos = ascending
                    loadImages()
                }
            }
        }
        setContentView(galleryView)

        val sdkInt = Build.VERSION.SDK_INT
        // Photo picker is available: system picker, or the androidx fallback picker activity
        if (sdkInt >= Build.VERSION_CODES.TIRAMISU ||
            sdkInt >= Build.VERSION_CODES.R && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2 ||
            packageManager.resolveActivity(
                Intent("androidx.activity.result.contract.action.PICK_IMAGES"),
                PackageManager.MATCH_DEFAULT_ONLY or PackageManager.MATCH_SYSTEM_ONLY
            ) != null
        ) {
            // Returning here skips every permission check and the MediaStore load; the picker
            // result alone decides what comes back.
            pickImagesLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            return
        }

        // On Android 14 and later, either full image access or user-selected access counts as
        // permission; older versions check the single permission requested for that version.
        hasMediaPermission = if (sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val imagesGranted = ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_MEDIA_IMAGES
            ) == PackageManager.PERMISSION_GRANTED
            val selectedAccess = ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
            ) == PackageManager.PERMISSION_GRANTED
            imagesGranted || selectedAccess
        } else {
            val mediaPerm = if (sdkInt >= Build.VERSION_CODES.TIRAMISU)
                Manifest.permission.READ_MEDIA_IMAGES
            else
                Manifest.permission.READ_EXTERNAL_STORAGE
            ContextCompat.checkSelfPermission(this, mediaPerm) == PackageManager.PERMISSION_GRANTED
        }
        // With permission, the grid first renders in its loading state, then loadImages fills it;
        // without it, the result arrives in permissionLauncher's callback.
        if (hasMediaPermission) {
            fullAccess = true
            refreshGallery()
            loadImages()
        } else {
            if (!permissionDenied) {
                requestMediaPermission()
            } else {
                fullAccess = false
                refreshGallery()
            }
        }
    }

    override fun onDestroy() {
        // The override lives on PhotoImageBinder rather than this activity, so it is reset here to
        // stop it affecting later screens.
        PhotoImageBinder.memoryClassOverride = null
        super.onDestroy()
    }

    fun loadImages() {
        // Runs in lifecycleScope, so the load is cancelled if the activity is destroyed first.
        lifecycleScope.launch {
            val loaded = MediaStoreGalleryRepository.loadImages(
                context = this@NativeMediaStoreGalleryActivity,
                sortOrder = sortOrder,
                includeVideos = showVideos
            )
            fullAccess = false
            // A new list object makes refreshGallery see mediaChanged by identity and rebuild the
            // albums.
            images = loaded
            refreshGallery()
        }
    }

    fun requestMediaPermission() {
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        // The chosen permissions go to permissionLauncher, whose callback updates the flags and
        // loads images.
        permissionLauncher.launch(permissions)
    }

    /** The photo picker's result: picked images go back to the caller; an empty pick keeps the gallery. */
    fun onMediaPicked(items: List<*>) {
        val uris = items.filterIsInstance<Uri>()
        if (uris.isNotEmpty()) returnSelectedImages(uris)
    }

    fun returnSelectedImages(list: List<Uri>) {
        // The URIs travel as a parcelable ArrayList extra, along with the category name under a
        // second key.
        setResult(
            RESULT_OK,
            android.content.Intent()
                .putParcelableArrayListExtra("com.selrotec.extra.NATIVE_MEDIA_STORE_GALLERY_URIS", ArrayList(list))
                .putExtra("com.selrotec.extra.NATIVE_MEDIA_STORE_GALLERY_CHANNEL", MediaCategory.GALLERY_OR_DEFAULT.name)
        )
        finish()
    }

    fun refreshGallery() {
        if (lowResMode) {
            // This evaluates to 96 and is set again on every refresh while low-res mode is on.
            PhotoImageBinder.memoryClassOverride = 96.coerceAtLeast(64)
        }

        // Fields are copied into locals once, so the whole render uses one consistent snapshot.
        val permissionGranted = hasMediaPermission
        val currentFullAccess = fullAccess
        val currentImages = images
        val currentSortOrder = sortOrder
        val currentShowVideos = showVideos
        // True only on Android 14 and later when user-selected access is granted but full image
        // access is not.
        val partialAccess = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && (
            (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED).not() &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED)
            )

        val emptyView: TextView = galleryView.emptyView
        val bannerView: TextView = galleryView.bannerView
        val gridView = galleryView.gridView
        // This compares by reference, so refreshes from permission changes reuse the current index
        // and only a list from loadImages rebuilds it.
        val mediaChanged = galleryView.allMedia !== currentImages
        galleryView.allMedia = currentImages
        galleryView.sortOrder = currentSortOrder
        galleryView.isSelectionEnabled = currentShowVideos
        galleryView.selectionLimit = 100
        bannerView.text = "当前为「部分照片」访问权限，仅显示您已授权的照片。可在设置中改为「允许访问所有照片」以查看全部。"
        if (mediaChanged) {
            val prepareStart = SystemClock.elapsedRealtime()
            val albumIndex = if (currentImages.isEmpty()) {
                AlbumIndex(emptyList(), emptyMap(), emptySet())
            } else {
                // groupBy keeps the loaded order, so each bucket's first image, which serves as
                // its cover, is the first in the current sort.
                val imagesByAlbumId = currentImages.groupBy { it.bucketId }
                // The all-items album with id -1 is placed first; sortedWith applies only to the
                // bucket albums. For example, buckets "b" (5), "A" (5) and "c" (9) follow it as c,
                // A, b, since ties sort by lowercased name.
                val albumsWithAll = listOf(
                    GalleryAlbum(
                        albumId = -1L,
                        name = "最近项目",
                        coverUri = currentImages.firstOrNull()?.uri,
                        count = currentImages.size,
                    )
                ) + imagesByAlbumId
                    .map { (bucketId, images) ->
                    GalleryAlbum(
                        albumId = bucketId,
                        name = images.firstOrNull()?.bucketName ?: "Unknown",
                        coverUri = images.firstOrNull()?.uri,
                        count = images.size
                    )
                    }.sortedWith(compareByDescending<GalleryAlbum> { it.count }.thenBy { it.name.lowercase() })
                AlbumIndex(
                    albums = albumsWithAll,
                    imagesByAlbumId = imagesByAlbumId,
                    allImageIds = currentImages.mapTo(HashSet(currentImages.size)) { image -> image.id },
                )
            }

            galleryView.albums = albumIndex.albums
            galleryView.albumMedia = albumIndex.imagesByAlbumId
            // excludedIds receives the id of every loaded image, which the retainAll below uses to
            // drop selected ids that are no longer loaded.
            galleryView.excludedIds = albumIndex.allImageIds
            MediaStoreGalleryView.logPerf(
                "buildAlbumIndex images=${currentImages.size} albums=${galleryView.albums.size} took=${SystemClock.elapsedRealtime() - prepareStart}ms"
            )
        }

        // If a reload removed the album that was open, the view falls back to the all-items album
        // -1.
        if (mediaChanged && galleryView.albums.none { it.albumId == galleryView.selectedAlbumId }) {
            galleryView.selectedAlbumId = -1L
        }

        galleryView.mediaItems = galleryView.mediaForAlbum(galleryView.selectedAlbumId)
        // Clearing the signature lets the view prefetch again for the new item list.
        galleryView.prefetchSignature = null
        galleryView.selectedIds.retainAll(galleryView.excludedIds)
        galleryView.rebuildSelectionOrder()
        galleryView.titleView.text = galleryView.currentAlbumTitle()
        galleryView.updateDoneButton()

        // The partial-access banner appears only when that access actually returned some images.
        bannerView.visibility = if (permissionGranted && partialAccess && currentImages.isNotEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Visibility works out as follows. While fullAccess is true, only the progress bar shows.
        // With permission and items, only the grid shows. In every other case the empty view
        // shows; for example, permission granted with no images gives "没有找到照片".
        galleryView.progressBar.visibility = if (currentFullAccess) View.VISIBLE else View.GONE
        gridView.visibility = if (!currentFullAccess && permissionGranted && galleryView.mediaItems.isNotEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        emptyView.visibility = if (currentFullAccess || (permissionGranted && currentImages.isNotEmpty() && galleryView.mediaItems.isNotEmpty())) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // The first matching case wins; the empty string is used only when the empty view is
        // hidden.
        emptyView.text = when {
            !permissionGranted -> "需要相册权限才能选择照片\n\n点击授予权限"
            currentImages.isEmpty() -> "没有找到照片"
            galleryView.mediaItems.isEmpty() -> "相册为空"
            else -> ""
        }

        galleryView.gridAdapter.submitList(galleryView.mediaItems)
        // Focus is requested after the grid's next layout pass, when the submitted items can take
        // it.
        gridView.post {
            galleryView.gridView.requestFocus()
        }

        MediaStoreGalleryView.logPerf(
            "render album=${galleryView.selectedAlbumId} visible=${galleryView.mediaItems.size} pipeline=${PhotoImageBinder.describeStats(galleryView.context)}"
        )

        // While a stress pass is pending, each refresh also asks the grid for a fresh layout.
        if (galleryView.autoScrollRunning) {
            gridView.post {
                galleryView.gridView.requestLayout()
            }
        }

        // Low-res smoke mode: start one stress pass over the visible items
        if (lowResMode && permissionGranted && !currentFullAccess && currentImages.isNotEmpty() && !galleryView.autoScrollRunning && galleryView.mediaItems.isNotEmpty()) {
            // The flag blocks a second pass until the posted runnable clears it, and the
            // incremented detachCount serves as the sequence number that pairs the start and
            // finish log lines.
            galleryView.autoScrollRunning = true
            galleryView.detachCount += 1
            val sequence = galleryView.detachCount
            val size = galleryView.mediaItems.size
            MediaStoreGalleryView.logPerf(
                "stress start sequence=$sequence total=$size pipeline=${PhotoImageBinder.describeStats(galleryView.context)}"
            )
            galleryView.gridView.post {
                galleryView.autoScrollRunning = false
                MediaStoreGalleryView.logPerf(
                    "stress finish sequence=$sequence pipeline=${PhotoImageBinder.describeStats(galleryView.context)}"
                )
            }
        }
    }
}
