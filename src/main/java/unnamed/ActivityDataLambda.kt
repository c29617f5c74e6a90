package unnamed

import android.content.Intent
import androidx.activity.ComponentActivity
import com.selrotec.NativeCreateFilmRollConfirmActivity
import com.selrotec.NativeHomeActivity
import com.selrotec.data.local.entity.FilmRollEntity

/**
 * The film intro's "create a roll" callback (film id, roll type, cover, page, default cover): the
 * roll is created on the confirm screen, the app's roll creation path, for that film model; home's
 * intro goes through home's action for it (HomeActionHandler2 14).
 */
class ActivityDataLambda(
    val activity: ComponentActivity,
    val entity: FilmRollEntity?,
    val kind: Byte,
) : (String, String, String?, Int, Boolean) -> Unit {
    constructor(activity: ComponentActivity, entity: FilmRollEntity?, kind: Int) : this(activity, entity, kind.toByte())

    override fun invoke(filmId: String, rollType: String, coverUrl: String?, pageIndex: Int, isDefaultCover: Boolean) {
        // Home's intro (kind 1) hands the film to home's own create action, which adds the home camera.
        if (kind == 1.toByte()) {
            HomeActionHandler2(activity as NativeHomeActivity, 14).invoke(filmId)
            return
        }
        activity.startActivity(
            Intent(activity, NativeCreateFilmRollConfirmActivity::class.java)
                .putExtra("com.selrotec.extra.CREATE_ROLL_CONFIRM_MODEL_ID", filmId)
        )
    }
}
