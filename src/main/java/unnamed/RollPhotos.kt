package unnamed

import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.Photo

/** Photos a roll has beyond its own photosJson. */
object RollPhotos {
    /** The lab-returned scans of a RETURNED roll; empty for any other roll. */
    fun extraPhotos(roll: FilmRollEntity): List<Photo> = CloudPhotoSync.buildReturnPhotos(roll)
}
