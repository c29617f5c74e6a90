package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import com.selrotec.NativePhotoDetailActivity
import com.selrotec.data.model.LocationInfo

/**
 * The content of the photo viewer's shooting-location sheet (kind 0): the location picker over
 * [location]; back closes the sheet, a picked place closes it and goes to [onSelect].
 */
class LocationSheetContent(
    private val activity: NativePhotoDetailActivity,
    private val location: LocationInfo?,
    private val onSelect: (Any?) -> Any?,
    private val kind: Byte,
) : (Composer, Int) -> Unit {
    private val content: @Composable () -> Unit = {
        LocationPicker(location, { activity.photoLocationSheet?.dismiss() }) { picked ->
            activity.photoLocationSheet?.dismiss()
            onSelect(picked)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) = (content as (Composer, Int) -> Unit).invoke(composer, changed)
}
