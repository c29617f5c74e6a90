package unnamed

import com.selrotec.data.model.LocationInfo
import java.util.Date

/** The shooting details kept in a photo's cloud metadata. */
data class ShootingMetadata(
    val shootingDate: Date?,
    val shootingLocation: LocationInfo?,
    val shootingNotes: String?,
    val exifDate: Date?,
    val exifLocation: LocationInfo?,
)
