/*
 * Searches for places near latitude and longitude and shows them in the LocationPickerView. The
 * first pass sets searching, refreshes the list and calls AlertDialogs.Companion.searchNearbyPoi
 * with this lambda as the continuation. If the search suspends, its result arrives in a later
 * invokeSuspend with started true. Both paths end by storing the places, clearing searching and
 * refreshing the list.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import android.content.Context
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

internal class ResultFetchLambda(
    @JvmField val holder: LocationPickerView,
    @JvmField val latitude: Double,
    @JvmField val longitude: Double,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    @JvmField
    var scope: Any? = null
    @JvmField
    var started: Boolean = false

    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val lambda = ResultFetchLambda(holder, latitude, longitude, completion as Continuation<Any?>)
        lambda.scope = value
        return lambda as Continuation<Unit>
    }

    override fun invoke(scope: Any?, continuation: Any?): Any? {
        return (create(scope, continuation as Continuation<*>) as ResultFetchLambda).invokeSuspend(Result.success(Unit))
    }

    @Suppress("UNCHECKED_CAST")
    override fun invokeSuspend(result: Result<Any?>): Any? {
        val places: Result<List<Nothing>>
        if (started) {
            // On resume the search result is unwrapped here, and a failure is caught into places
            // instead of being thrown.
            places = runCatching { result.getOrThrow() as List<Nothing> }
        } else {
            result.getOrThrow()
            holder.searching = true
            holder.refreshList()
            places = runCatching {
                val context = holder.context
                // started is set before the call so that the resume takes the other branch.
                started = true
                val found = (AlertDialogs.Companion::searchNearbyPoi as (Context, Double, Double, Continuation<Any?>) -> Any?)(
                    context,
                    latitude,
                    longitude,
                    this
                )
                // This return leaves invokeSuspend from inside the inline runCatching, so
                // searching stays true until the resume.
                if (found === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                found as List<Nothing>
            }
        }
        // a failed search leaves an empty list
        holder.nearbyPlaces = places.getOrElse { emptyList() }
        // Cleared on success and on failure alike.
        holder.searching = false
        holder.refreshList()
        return Unit
    }
}
