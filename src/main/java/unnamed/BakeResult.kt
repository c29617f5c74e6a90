/*
 * Pairs a bitmap with an optional file; two results are equal only when both files (or both nulls)
 * and both bitmaps are equal.
 */
package unnamed

import android.graphics.Bitmap
import java.io.File

class BakeResult(
    val file: File?,
    val bitmap: Bitmap
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BakeResult) return false

        if (file != other.file) return false
        if (bitmap != other.bitmap) return false

        return true
    }

    override fun hashCode(): Int {
        // A null file contributes 0 to the hash.
        var result = file?.hashCode() ?: 0
        result = 31 * result + bitmap.hashCode()
        return result
    }

    override fun toString(): String {
        return "BakeResult(file=$file, bitmap=$bitmap)"
    }
}
