/*
 * Key equal to another only when both are exactly this class with the same uri and flag; hashCode
 * mixes those same two fields.
 */
package unnamed

import android.net.Uri

class ImageSourceKey(val flag: Boolean, val uri: Uri) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (ImageSourceKey::class.java != other?.javaClass) {
            return false
        }
        other as ImageSourceKey
        if (uri != other.uri) {
            return false
        }
        return flag == other.flag
    }

    override fun hashCode(): Int {
        return uri.hashCode() * 31 + flag.hashCode()
    }
}
