package unnamed

import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileDescriptor
import java.io.InputStream

/** ExifInterface with the orientation and GPS helpers the photo code reads and writes through. */
class ExifOrientationReader : ExifInterface {
    constructor(path: String) : super(path)
    constructor(file: File) : super(file)
    constructor(fd: FileDescriptor) : super(fd)
    constructor(input: InputStream) : super(input)

    /** Clockwise rotation in degrees that the Orientation tag asks for. */
    fun read(): Int = rotationDegrees

    fun rotationDegrees(): Int = rotationDegrees

    /** The raw Orientation tag, 1 (normal) when absent. */
    fun getOrientation(): Int = getAttributeInt(TAG_ORIENTATION, ORIENTATION_NORMAL)

    /** The raw Orientation tag, 0 when absent. */
    fun orientationTag(): Int = getAttributeInt(TAG_ORIENTATION, ORIENTATION_UNDEFINED)

    companion object {
        /** Degrees as the EXIF rational triple "d/1,m/1,s/10000". */
        @JvmStatic
        fun formatCoordinate(value: Double): String {
            var rest = value
            val degrees = rest.toInt()
            rest -= degrees
            val minutes = (rest * 60).toInt()
            rest -= minutes / 60.0
            val seconds = Math.round(rest * 3600 * 10000)
            return "$degrees/1,$minutes/1,$seconds/10000"
        }
    }
}
