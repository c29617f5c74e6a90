package unnamed

import android.view.View
import android.widget.TextView
import com.selrotec.NativePhotoDetailActivity
import com.selrotec.data.model.Photo
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlin.jvm.internal.Ref

/**
 * Applies a day picked for a photo's shooting date: the day changes, the time of day of
 * [currentDate] stays. The month is 1-based, as the date picker reports it.
 */
class ShootingDatePickedHandler(
    private val photoState: Ref.ObjectRef<Photo>,
    private val currentDate: Date,
    private val activity: NativePhotoDetailActivity,
    private val shootingDateLabel: Ref.ObjectRef<TextView>,
    private val saveButtonRef: Ref.ObjectRef<View>,
    private val timestampFormat: SimpleDateFormat,
) : (Int, Int, Int) -> Unit {
    override fun invoke(year: Int, month: Int, day: Int) {
        val calendar = Calendar.getInstance().apply {
            time = currentDate
            set(year, month - 1, day)
        }
        val photo = photoState.element.copy(shootingDate = calendar.time)
        photoState.element = photo
        activity.updatePhoto(photo)
        NativePhotoDetailActivity.refreshShootingDateViews(photoState, shootingDateLabel, activity, saveButtonRef, timestampFormat)
    }
}
