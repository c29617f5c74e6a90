/*
 * Handles one event from the photo detail screen, chosen by kind. Kind 0 opens a dark bottom sheet
 * for a matching photo, 1 stores the wheel progress, and 2 locks paging. Any other kind adds a
 * key. Each kind returns Unit.
 */
package unnamed

import android.graphics.Color
import com.selrotec.NativePhotoDetailActivity
import com.selrotec.data.model.Photo

class PhotoDetailCallback(val activity: NativePhotoDetailActivity, val kind: Byte) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        val a = activity
        when (kind) {
            0.toByte() -> {
                val photo = p1 as Photo
                val matchingPhoto = a.currentPhoto()
                val isInitialEntryPhoto = matchingPhoto?.id != null && matchingPhoto.id == a.initialPhotoId
                // The sheet is skipped for the photo the screen was opened with.
                if (!isInitialEntryPhoto && PhotoUtils.matches(a.criteria, photo, emptySet())) {
                    a.activeSheet?.runIfEnabled()
                    // The old sheet's action runs and its reference is cleared before the new
                    // sheet is stored.
                    a.activeSheet = null
                    val cd = SelrotecHelpers2.showBottomSheet(a, ThemeColors.DARK, Color.rgb(18, 18, 18), null, null, null, CancelCallback(a, photo, 17), 504)
                    a.activeSheet = cd
                }
            }
            1.toByte() -> {
                val value = p1 as Float
                // Clamped, so 1.3 becomes 1 and -0.2 becomes 0.
                val wheelProgress = value.coerceIn(0f, 1f)
                a.wheelProgress = wheelProgress
                a.onWheelProgressChanged()
            }
            2.toByte() -> {
                val adjusting = p1 as Boolean
                // Swiping is turned off while adjusting and back on when adjusting ends.
                a.viewPager?.isUserInputEnabled = !adjusting
            }
            else -> {
                val value = p1 as String
                val key = value
                // Duplicates are skipped, so onKeysChanged fires only when the key set grows.
                if (!a.keys.contains(key)) {
                    a.keys = a.keys + key
                    a.onKeysChanged()
                }
            }
        }
        return Unit
    }
}
