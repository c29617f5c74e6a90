package unnamed

import com.selrotec.data.local.entity.FilmRollEntity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Refreshes the order shared by the rolls of one group ([key] is the order key): each roll's order
 * status is fetched in turn and the group answers [key] with the rolls whose refresh worked.
 */
class GroupTask(
    private val viewModel: FilmRollViewModel,
    private val key: String,
    private val rolls: List<*>,
    continuation: Continuation<*>?,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val refreshed = rolls.filterIsInstance<FilmRollEntity>().filter { roll ->
            runCatching { viewModel.filmRepository.refreshOrderStatus(roll.id) }
                .onFailure { LogUtil.logError("refresh order failed rollId=", roll.id, "FilmRollViewModel", it) }
                .getOrNull() != null
        }
        return key to refreshed
    }
}
