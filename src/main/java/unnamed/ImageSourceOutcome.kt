package unnamed

import android.net.Uri

/** What resolving a photo to a shareable content Uri gave. */
sealed interface ImageSourceOutcome

/** A Uri that another app may read. */
data class ImageSourceResult(val uri: Uri) : ImageSourceOutcome

/** No Uri: the source could not be read for lack of permission, or not at all. */
enum class ImageSourceStatus : ImageSourceOutcome {
    NO_PERMISSION,
    ERROR,
}
