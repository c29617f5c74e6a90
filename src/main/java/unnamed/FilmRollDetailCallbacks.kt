/*
 * Implements three listener interfaces in one class, with the `kind` byte choosing which branch of
 * the insets and result callbacks runs. Every callback reads and writes state on the
 * NativeFilmRollDetailActivity it was built with. Menu clicks change the grid column count, the
 * single-column and original aspect ratio flags, or the sort order, and save per-roll values in
 * the "selrotec_prefs" shared preferences with rollId appended to the key. Result callbacks either
 * group the returned media URIs by category and pass each group to the roll view model, or check
 * read permissions before opening the gallery.
 */
package unnamed

import android.net.Uri
import android.os.Build
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.core.content.ContextCompat
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.selrotec.NativeFilmRollDetailActivity
import kotlin.jvm.internal.Ref

class FilmRollDetailCallbacks(val activity: NativeFilmRollDetailActivity, val kind: Byte) : PopupMenu.OnMenuItemClickListener, ResultCallback2, OnApplyWindowInsetsListener {

   override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
      val activity = this.activity
      when (kind.toInt()) {
         3 -> {
            // Toolbar: pad below the status bar and grow by the same amount.
            val top = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars()).top
            view.setPadding(view.paddingLeft, top, view.paddingRight, view.paddingBottom)
            val layoutParams = view.layoutParams
            // Height is 56dp plus the status bar inset, so the content area keeps 56dp; at density
            // 3 with a 72px inset the height becomes 168 + 72 = 240px.
            layoutParams.height = activity.dpToPx(56) + top
            view.layoutParams = layoutParams
            return insets
         }
         else -> {
            // Every other kind zeroes horizontal padding, uses 8dp on top, and uses 2dp plus the
            // navigation bar inset on the bottom; at density 2 with a 48px bar the bottom padding
            // is 4 + 48 = 52px.
            val bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            view.setPadding(0, activity.dpToPx(8), 0, activity.dpToPx(2) + bottom)
            return insets
         }
      }
   }

   override fun onMenuItemClick(item: MenuItem): Boolean {
      val itemId = item.itemId
      val activity = this.activity
      if (itemId == activity.typeCodeFour) {
         val columnCount = activity.columnCount
         // Above 3 columns this removes one column, so 5 becomes 4; at 3 or fewer it switches to
         // the single-column layout instead of going lower.
         if (columnCount > 3) {
            activity.setGridColumnCount(columnCount - 1)
            return true
         }
         activity.setSingleColumnPreference(true)
         return true
      }
      if (itemId == activity.typeCodeFive) {
         val rollId = activity.rollId
         // If this roll prefers a single column, the first step only clears that flag and keeps
         // columnCount; otherwise it adds one column with no upper bound checked here.
         if (activity.getSharedPreferences("selrotec_prefs", 0)
               .getBoolean("filmRollDetail.prefersSingleColumnPhotoGrid." + rollId, false)) {
            activity.setSingleColumnPreference(false)
            return true
         }
         activity.setGridColumnCount(activity.columnCount + 1)
         return true
      }
      if (itemId != activity.typeCodeSix) {
         // Any other item selects a sort order by its menu item id.
         val sortOrder = PhotoSortOrder.entries.firstOrNull { it.menuItemId == item.itemId } ?: return false
         // Choosing the current order again returns true without writing preferences or
         // resubmitting the grid.
         if (activity.rollSource == sortOrder) {
            return true
         }
         activity.rollSource = sortOrder
         val rollId = activity.rollId
         activity.getSharedPreferences("selrotec_prefs", 0)
            .edit()
            .putString(FilmFormatUtils.photoSortOrderKey(rollId), sortOrder.name)
            .apply()
         // Re-sorts the stored list and resubmits it with the view model's current media, pairing,
         // asset and status maps and the current grid settings, so the adapter redraws in the new
         // order.
         activity.photoList = FilmFormatUtils.sortPhotos(activity.photoList, activity.rollSource)
         val photos = activity.photoList
         activity.photoGridAdapter.submitPhotos(
            photos,
            activity.rollViewModel.mediaByPhoto.value,
            activity.rollViewModel.pairedByPhoto.value,
            activity.rollViewModel.assetsByPhoto.value,
            activity.rollViewModel.statusByPhoto.value,
            activity.columnCount,
            activity.gridAspectScale,
            activity.prefersOriginalAspectRatio()
         )
         return true
      }
      // Flips the per-roll original aspect ratio flag, saves it, and reapplies the grid
      // preferences.
      val prefersOriginal = !activity.prefersOriginalAspectRatio()
      if (activity.prefersOriginalAspectRatio() != prefersOriginal) {
         val editor = activity.getSharedPreferences("selrotec_prefs", 0).edit()
         val rollId = activity.rollId
         editor.putBoolean("filmRollDetail.prefersOriginalAspectRatioPhotoGrid." + rollId, prefersOriginal).apply()
         activity.applyGridPreferences()
         return true
      }
      return true
   }

   override fun onResult(result: Any?) {
      when (kind.toInt()) {
         1 -> {
            val activityResult = result as ActivityResult
            // -1 is Activity.RESULT_OK, so cancelled or failed picks do nothing.
            if (activityResult.resultCode == -1) {
               val activity = this.activity
               // Uses the loaded roll's id when there is one, otherwise the id held by the
               // activity.
               val rollId = activity.currentRoll?.id ?: activity.rollId
               val data = activityResult.data
               if (data != null) {
                  // Builds up to four (category, URIs) pairs and skips empty or missing lists; a
                  // gallery channel string that is missing or is not a MediaCategory name falls
                  // back to GALLERY_OR_DEFAULT.
                  val groups = buildList {
                     val galleryUris = data.getParcelableArrayListExtra<Uri>("com.selrotec.extra.NATIVE_MEDIA_STORE_GALLERY_URIS") ?: emptyList()
                     if (galleryUris.isNotEmpty()) {
                        val channel = data.getStringExtra("com.selrotec.extra.NATIVE_MEDIA_STORE_GALLERY_CHANNEL")
                        val category = if (channel != null) {
                           runCatching { MediaCategory.valueOf(channel) }.getOrNull() ?: MediaCategory.GALLERY_OR_DEFAULT
                        } else {
                           MediaCategory.GALLERY_OR_DEFAULT
                        }
                        add(category to galleryUris)
                     }

                     val imageUris = data.getParcelableArrayListExtra<Uri>("com.selrotec.extra.NATIVE_MEDIA_STORE_GALLERY_IMAGE_URIS") ?: emptyList()
                     if (imageUris.isNotEmpty()) {
                        add(MediaCategory.SAF_IMAGE to imageUris)
                     }

                     val jpegUris = data.getParcelableArrayListExtra<Uri>("com.selrotec.extra.NATIVE_MEDIA_STORE_GALLERY_JPEG_URIS") ?: emptyList()
                     if (jpegUris.isNotEmpty()) {
                        add(MediaCategory.SAF_JPEG to jpegUris)
                     }

                     val tiffUris = data.getParcelableArrayListExtra<Uri>("com.selrotec.extra.NATIVE_MEDIA_STORE_GALLERY_TIFF_URIS") ?: emptyList()
                     if (tiffUris.isNotEmpty()) {
                        add(MediaCategory.SAF_TIFF to tiffUris)
                     }
                  }

                  if (groups.isNotEmpty()) {
                     // Counters shared by the callbacks of all attached groups.
                     val totalCount = Ref.IntRef()
                     // Holds the number of groups; for example, two groups when only the gallery
                     // and JPEG lists are non-empty. The same four Ref objects go to every group's
                     // ComposeLambda.
                     totalCount.element = groups.size
                     val completedCount = Ref.IntRef()
                     val pairedCount = Ref.IntRef()
                     val appendedCount = Ref.IntRef()

                     for ((category, uris) in groups) {
                        activity.rollViewModel.attachMedia(
                           activity,
                           rollId,
                           uris,
                           category,
                           ComposeLambda(completedCount, pairedCount, appendedCount, totalCount, activity, 0)::invoke
                        )
                     }
                  }
               }
            }
            return
         }
         else -> {
            val activity = this.activity
            val sdkInt = Build.VERSION.SDK_INT
            // On API 34 and above, either full image access or user-selected partial access is
            // enough. API 33 checks READ_MEDIA_IMAGES, and older versions check
            // READ_EXTERNAL_STORAGE; 0 is PERMISSION_GRANTED.
            if (sdkInt >= 34) {
               val imagesGranted = ContextCompat.checkSelfPermission(activity, "android.permission.READ_MEDIA_IMAGES") == 0
               val selectedGranted = ContextCompat.checkSelfPermission(activity, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED") == 0
               if (imagesGranted || selectedGranted) {
                  activity.openGallery()
                  return
               }
            } else if (ContextCompat.checkSelfPermission(
                  activity,
                  if (sdkInt < 33) "android.permission.READ_EXTERNAL_STORAGE" else "android.permission.READ_MEDIA_IMAGES"
               ) == 0) {
               activity.openGallery()
               return
            }

            // Reached only when no accepted permission is granted; shows a long toast instead of
            // opening the gallery.
            Toast.makeText(activity, "未授予相册权限，无法打开本地相册", 1).show()
            return
         }
      }
   }
}
