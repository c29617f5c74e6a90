/*
 * Applies one callback value to a NativeCreateFilmRollConfirmActivity, with the kind byte choosing
 * the branch. Kind 0 removes the location at a position, and any kind above 4 removes a lens that
 * way. Kind 1 applies a top inset, 2 appends a location, and 3 and 4 set the frame format and
 * size. Each branch casts the value to the type it expects, so a mismatched value throws
 * ClassCastException. Each data change ends with refreshConfirmView.
 */
package unnamed

import com.selrotec.NativeCreateFilmRollConfirmActivity
import com.selrotec.data.model.LocationInfo

class ConfirmActivityCallback(
    private val activity: NativeCreateFilmRollConfirmActivity,
    private val kind: Byte
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind.toInt()) {
            0 -> {

                    val position = value as Int
                    // Filtering by index builds a new list; an out-of-range position removes
                    // nothing.
                    activity.locations = activity.locations.filterIndexed { index, _ -> index != position }
                    activity.refreshConfirmView()

            }
            1 -> {

                    val inset = value as Int
                    val confirmView = activity.confirmView
                    confirmView.topInset = inset
                    // Padding is reset only when it differs, and the bottom padding is kept as it
                    // is.
                    if (confirmView.scrollView.paddingTop != inset) {
                        confirmView.scrollView.setPadding(0, inset, 0, confirmView.scrollView.paddingBottom)
                    }

            }
            2 -> {

                    val location = value as LocationInfo
                    activity.detachComposeView()
                    activity.locations = activity.locations + location
                    activity.refreshConfirmView()

            }
            3 -> {

                    val format = value as String
                    activity.frameFormat = format
                    // The frame size is recomputed for the new format before the view refreshes.
                    activity.updateFrameSize()
                    activity.refreshConfirmView()

            }
            4 -> {

                    val size = value as String
                    activity.frameSize = size
                    // The key pairs the current format with the chosen size.
                    activity.frameSizeKey = buildPairKey(activity.frameFormat, size)
                    activity.refreshConfirmView()

            }
            else -> {

                    val position = value as Int
                    activity.lenses = activity.lenses.filterIndexed { index, _ -> index != position }
                    activity.refreshConfirmView()

            }
        }
    }
}
