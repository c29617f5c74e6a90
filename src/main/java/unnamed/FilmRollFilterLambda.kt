package unnamed

import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.remote.subscription.UserInfo
import com.selrotec.data.repository.FilmRollSortOption

/**
 * Keeps the rolls that are not pending deletion and that pass the view model's roll filter.
 */
internal suspend fun FilmRollViewModel.filterSyncable(list: List<FilmRollEntity>, info: UserInfo?): List<FilmRollEntity> =
    list.filter { it.syncStatus != "PENDING_DELETE" && rollFilter.accepts(it) }

/**
 * Returns the list and the option unchanged as a pair, without filtering or sorting.
 */
internal suspend fun filterByOption(list: List<FilmRollEntity>, option: FilmRollSortOption): Pair<List<FilmRollEntity>, FilmRollSortOption> = list to option

/**
 * Pairs both maps unchanged, so they can be passed on as one value.
 */
internal suspend fun pairMaps(map: Map<*, *>, map1: Map<*, *>): Pair<Map<*, *>, Map<*, *>> = map to map1
