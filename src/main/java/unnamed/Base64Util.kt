/*
 * Converts between Base64 text and bytes through Android's Base64 codec.
 */
package unnamed

import android.util.Base64

object Base64Util {
    @JvmStatic
    fun decode(value: String): ByteArray = Base64.decode(value, Base64.DEFAULT)

    /**
     * NO_WRAP keeps the encoded text on one line, with no newlines.
     */
    @JvmStatic
    fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)
}
