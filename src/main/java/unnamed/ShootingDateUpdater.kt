/*
 * Handles a shooting-date action on a photo detail screen, sharing state through Ref holders so
 * later readers of the same refs see the new photo. Mode 0 clears the date. Any other mode stamps
 * the current time when no date is set, or opens a date picker seeded with the existing date.
 * Direct changes copy the photo, store the copy back in the ref, pass it to updatePhoto and then
 * redraw the date views.
 */
package unnamed

import android.view.View
import android.widget.TextView
import com.selrotec.NativePhotoDetailActivity
import com.selrotec.data.model.Photo
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.jvm.internal.Ref

// 清除（mode 为 0）或设置拍摄日期
public class ShootingDateUpdater(
    private val photoState: Ref.ObjectRef<Photo>,
    private val activity: NativePhotoDetailActivity,
    private val shootingDateLabel: Ref.ObjectRef<TextView>,
    private val saveButtonRef: Ref.ObjectRef<View>,
    private val timestampFormat: SimpleDateFormat,
    private val mode: Byte
) : () -> Unit {
    override fun invoke() {
        when (mode.toInt()) {
            0 -> {
                val photo = photoState.element.copy(shootingDate = null)
                // The ref is written before the refresh, because refreshShootingDateViews reads
                // the photo from the ref rather than taking it as an argument.
                photoState.element = photo
                activity.updatePhoto(photo)
                NativePhotoDetailActivity.refreshShootingDateViews(
                    photoState,
                    shootingDateLabel,
                    activity,
                    saveButtonRef,
                    timestampFormat
                )
            }
            else -> {
                val currentDate = photoState.element.shootingDate
                if (currentDate == null) {
                    val photo = photoState.element.copy(shootingDate = Date())
                    photoState.element = photo
                    activity.updatePhoto(photo)
                    NativePhotoDetailActivity.refreshShootingDateViews(
                        photoState,
                        shootingDateLabel,
                        activity,
                        saveButtonRef,
                        timestampFormat
                    )
                } else {
                    // This path changes nothing itself; ShootingDatePickedHandler gets the same
                    // refs and the old date to act on the pick.
                    AlertDialogs.showSelrotecDatePicker(
                        activity,
                        currentDate.time,
                        ShootingDatePickedHandler(
                            photoState,
                            currentDate,
                            activity,
                            shootingDateLabel,
                            saveButtonRef,
                            timestampFormat
                        )
                    )
                }
            }
        }
    }
}
