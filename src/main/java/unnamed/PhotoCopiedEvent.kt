package unnamed

import com.selrotec.data.model.Photo

/** A photo copied into app storage, with its new fields, and the bytes copied. */
data class PhotoCopiedEvent(val photo: Photo, val bytes: Long)
