/*
 * Runs a suspend sync for every captured roll id in list order; if syncRoll throws, the loop stops
 * and the remaining rolls are not synced.
 */
package unnamed

import com.selrotec.data.local.entity.FilmRollEntity

class ListSubmitLambda(
    private val kind: Byte,
    private val owner: FilmRollViewModel,
    private val items: List<FilmRollEntity>,
) {

    suspend operator fun invoke(): Any? {
        // Syncs each captured roll in turn.
        for (item in items) owner.rollSyncer.syncRoll(item.id)
        return Unit
    }
}
