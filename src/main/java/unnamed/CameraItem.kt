/*
 * Wraps a camera model and a selection flag as a picker entry whose hash and text form treat
 * isMyCamera as false.
 */
package unnamed

import com.selrotec.data.model.CameraModelDto

data class CameraItem(val camera: CameraModelDto, val selected: Boolean) : PickerItem() {
    // isMyCamera is always false for this item
    override fun hashCode(): Int = (camera.hashCode() * 31 + false.hashCode()) * 31 + selected.hashCode()

    override fun toString(): String = "Camera(camera=$camera, isMyCamera=false, selected=$selected)"
}
