/*
 * Header item holding a camera list and two display flags, with value equality. Two instances are
 * equal when their lists hold equal elements in the same order and both flags match, and hashCode
 * mixes the same three values with factor 31.
 */
package unnamed

import java.util.ArrayList

class MyCameras(
    val cameras: ArrayList<com.selrotec.data.model.CameraModelDto>,
    val showCoverCards: Boolean,
    val multiSelect: Boolean
) : HeaderBase() {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is MyCameras) {
            return false
        }
        if (cameras != other.cameras) {
            return false
        }
        if (showCoverCards != other.showCoverCards) {
            return false
        }
        return multiSelect == other.multiSelect
    }

    override fun hashCode(): Int =
        ((cameras.hashCode() * 31) + java.lang.Boolean.hashCode(showCoverCards)) * 31 + java.lang.Boolean.hashCode(multiSelect)

    override fun toString(): String =
        "MyCameras(cameras=${cameras}, showCoverCards=${showCoverCards}, multiSelect=${multiSelect})"
}
