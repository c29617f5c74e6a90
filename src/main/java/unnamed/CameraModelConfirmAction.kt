/*
 * Handles a tap on a camera row. A null or blank model id shows the broken-camera dialog.
 * Otherwise it opens the intro for the matching model in view.cameraRollsFiltered, or it selects
 * the row and rerenders.
 */
package unnamed

import com.selrotec.data.model.CameraModelDto

/** 点击相机行：机型 id 为空时提示损坏，否则打开机型介绍或选中该行 */
class CameraModelConfirmAction(
    val entry: CameraEntry,
    val view: HomeRollListView,
    val byModel: Boolean,
    val position: Int,
) : () -> Unit {
    override fun invoke() {
        val filtered: List<CameraModelDto> = view.cameraRollsFiltered
        val mid = entry.modelId?.trim()?.takeIf { it.isNotEmpty() }
        val cm = when {
            mid != null -> filtered.find { it.id == mid }
            entry.modelId.isNullOrBlank() -> null
            else -> null
        }
        if (cm == null && entry.modelId.isNullOrBlank()) {
            view.showBrokenCameraDialog(entry)
            return
        }
        if (byModel) {
            // An id that matches no model in the filtered list leaves cm null, so the tap does
            // nothing.
            cm?.let { view.onOpenCameraIntro(it) }
        } else {
            view.selectedCameraIndex = position
            view.onSelectHomeCameraIndex(position)
            view.rerender()
        }
    }
}
