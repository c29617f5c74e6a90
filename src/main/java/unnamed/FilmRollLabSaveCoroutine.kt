/*
 * Forwards a roll, camera, lab, lab list and labCost flag to renderReceipt and returns its result
 * unchanged.
 */
package unnamed

import android.content.Context
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.FilmModel
import com.selrotec.data.model.Lab

internal suspend fun saveFilmRollLabAndCost(
        context: Context,
        rollData: FilmRollEntity,
        camera: FilmModel?,
        lab: Lab?,
        allLabs: List<Lab>,
        labCost: Boolean
    ): Any? {
        // The fifth argument is always null here.
        return renderReceipt(context, rollData, camera, lab, null, allLabs, labCost)
    }
