package unnamed

import android.content.Context
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.Photo

/** What the roll report and photo probing tasks need from the roll store. */
interface RollRepository {
    val context: Context

    /** Whether the roll belongs in the roll report. */
    fun isReportable(roll: FilmRollEntity): Boolean

    /** The photos stored in a roll's photosJson; empty when it cannot be parsed. */
    fun parsePhotos(photosJson: String): List<Photo>
}
