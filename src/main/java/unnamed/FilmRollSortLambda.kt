/*
 * Suspend function object that sorts a film roll list by the option paired with it. invoke copies
 * itself with the pair and the list, then runs invokeSuspend. That takes the list to sort from the
 * pair's first element and the FilmRollSortOption from its second, and each known option picks its
 * own comparator.
 */
package unnamed

import com.selrotec.data.repository.FilmRollSortOption
import kotlin.coroutines.Continuation

class FilmRollSortLambda(
    val viewModel: FilmRollViewModel,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?,
) : suspend (Pair<*, *>, List<*>) -> Any? {
    var sortPair: Pair<*, *>? = null
    var items: List<*>? = null

    override suspend fun invoke(
        pair: Pair<*, *>,
        list: List<*>,
    ): Any? {
        val lambda = FilmRollSortLambda(viewModel, null)
        lambda.sortPair = pair
        lambda.items = list
        return lambda.invokeSuspend(Result.success(Unit))
    }

    fun invokeSuspend(result: Result<Any?>): Any? {
        val pair = this.sortPair
        val list = this.items
        val sortedList = pair!!.component1() as List<*>
        val sortOption = pair.component2() as FilmRollSortOption
        val backgroundScope = FilmRollViewModel.backgroundScope
        return when (sortOption) {
            FilmRollSortOption.BY_CREATED_AT -> sortedList.sortedWith(SortComparator(12))
            FilmRollSortOption.BY_SHOT_AT -> sortedList.sortedWith(SortComparator(13))
            // Only the film type sort uses the extra list argument, handing it with the view model
            // to the key selector.
            FilmRollSortOption.BY_FILM_TYPE -> {
                val dispatcher = FilmTypeKeySelector(viewModel, list)
                sortedList.sortedWith(ComparatorByName(1, dispatcher))
            }

            FilmRollSortOption.BY_LOCATION -> {
                val dispatcher = KeySelectorLambda(12)
                sortedList.sortedWith(ComparatorByName(2, dispatcher))
            }

            else -> {
                // Any other option logs an error and yields null instead of a list.
                ErrorUtils.logError()
                null
            }
        }
    }
}
