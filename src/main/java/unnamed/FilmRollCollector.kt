/*
 * Applies flow values to the film-roll confirm screen by writing them into the activity, with kind
 * choosing how the value is read: a film model list, a map, a camera selection, text, a location
 * or a location info. The first three kinds then refresh the confirm view, and the first two also
 * refresh the frame formats. The other kinds only store the value for later use.
 */
package unnamed

import android.location.Location
import com.selrotec.NativeCreateFilmRollConfirmActivity
import com.selrotec.data.model.FilmModel
import com.selrotec.data.model.LocationInfo

class FilmRollCollector(val activity: NativeCreateFilmRollConfirmActivity, val kind: Byte) : ValueCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind.toInt()) {
            0 -> {
                val formats = value as List<FilmModel>
                activity.baseFormats = formats
                var match: FilmModel? = null
                // Takes the first model whose id equals targetFilmId; when nothing matches, the
                // screen is dismissed only if the list is non-empty, and an empty list returns
                // without refreshing.
                for (item in formats) {
                    if (item.id == activity.targetFilmId.value as String) {
                        match = item
                        break
                    }
                }
                activity.filmModel = match
                val fm = activity.filmModel
                if (fm == null) {
                    if (formats.isNotEmpty()) {
                        activity.dismissAnimated()
                    }
                    return
                }
                activity.refreshFrameFormats()
                activity.refreshConfirmView()
            }
            1 -> {
                val map = value as Map<*, *>?
                activity.refreshFrameFormats()
                activity.refreshConfirmView()
            }
            2 -> {
                val camera = value as CameraSelection?
                if (camera != null) {
                    activity.getViewModel()
                    // Clears the shared cameraSelection, so this branch consumes the value once.
                    FilmRollViewModel.cameraSelection.value = null
                    activity.cameraId = camera.id
                    activity.cameraDisplay = camera.display
                    activity.refreshConfirmView()
                }
            }
            3 -> {
                val text = value as String?
                if (text != null && text.isNotEmpty()) {
                    activity.pendingText = text
                }
            }
            4 -> {
                val location = value as Location?
                if (location != null) {
                    // Stored as a pair of latitude, then longitude.
                    activity.pendingPair = Pair(location.getLatitude(), location.getLongitude())
                }
            }
            else -> {
                // Unlike the other branches, null is stored here too, which clears the selection.
                val info = value as LocationInfo?
                activity.selectedLocation = info
            }
        }
    }
}
