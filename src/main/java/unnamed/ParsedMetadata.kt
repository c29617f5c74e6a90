/*
 * Bundles nullable metadata: shooting date, location and notes, next to a date and location taken
 * from EXIF.
 */
package unnamed

import com.selrotec.data.model.LocationInfo
import java.util.Date

data class ParsedMetadata(
    val shootingDate: Date?,
    val shootingLocation: LocationInfo?,
    val shootingNotes: String?,
    val exifDate: Date?,
    val exifLocation: LocationInfo?,
)
