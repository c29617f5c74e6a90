package unnamed

import android.content.Intent
import androidx.activity.ComponentActivity
import com.selrotec.NativeCreateFilmRollConfirmActivity
import com.selrotec.data.local.entity.FilmRollEntity

/**
 * The film intro's "create a roll" callback (film id, roll type, cover, page, default cover): the
 * roll is created on the confirm screen, the app's roll creation path, for that film model.
 */
class ActivityDataLambda(
    val activity: ComponentActivity,
    val entity: FilmRollEntity?,
    val kind: Byte,
) : (String, String, String?, Int, Boolean) -> Unit {
    constructor(activity: ComponentActivity, entity: FilmRollEntity?, kind: Int) : this(activity, entity, kind.toByte())

    override fun invoke(filmId: String, rollType: String, coverUrl: String?, pageIndex: Int, isDefaultCover: Boolean) {
        activity.startActivity(
            Intent(activity, NativeCreateFilmRollConfirmActivity::class.java)
                .putExtra("com.selrotec.extra.CREATE_ROLL_CONFIRM_MODEL_ID", filmId)
        )
    }
}
