/*
 * Runs one delayed location search and publishes merged results to a LocationPickerView. After the
 * wait, it combines region matches for the key with the results of two fetches started in
 * parallel. The view's searchVersion acts as a token: every read or write of searchResults and
 * searching is guarded by comparing it with this task's version, so an older task never overwrites
 * a newer search. Primary results are shown first, and secondary results trigger a second publish
 * only if they add new entries.
 */
package unnamed

import com.selrotec.data.model.LocationInfo
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

class LocationSyncTask(
    delayMillis: Long,
    private val version: Int,
    private val repository: LocationPickerView,
    private val key: String
) {

    /**
     * Narrowed to Short, so values above 32767 wrap. For example, 40000 becomes -25536, which
     * fails the delay > 0 check and runs with no wait.
     */
    private val delayMillis: Short = delayMillis.toShort()

    suspend fun run(coroutineScope: CoroutineScope) {
        try {
            val delay = delayMillis.toLong()
            if (delay > 0) {
                kotlinx.coroutines.delay(delay)
            }

            // Stop if a newer search has started meanwhile
            if (version != repository.searchVersion) {
                // The finally block still runs, but its version check fails here, so the view's
                // searching flag is left to the newer task.
                return
            }

            // Look up matching regions for the key
            val cachedLocations = searchRegions(key)

            // Launch both searches in parallel
            val fetchJob = CoroutineBuilders.async(
                coroutineScope, null, null, FetchLambda(repository, key, 0.toByte()), 3
            )

            // Both jobs start before either is awaited, so the secondary fetch runs while primary
            // results are filtered and published.
            val secondaryJob = CoroutineBuilders.async(
                coroutineScope, null, null, FetchLambda(repository, key, 1.toByte()), 3
            )

            // Wait for primary search results
            val primaryResults = fetchJob.await() as List<LocationInfo>
            val fetchedLocations = primaryResults

            // Checked again because the await may have suspended while a newer search began.
            if (version == repository.searchVersion) {
                // Comparator used to sort the results
                val comparator: SwitchComparator = LocationPickerView.createLabel(key)

                // Deduplicate results
                val uniqueLocationsMap = LinkedHashMap<String, LocationInfo>()
                for (location in primaryResults) {
                    // Entries count as duplicates only if name, latitude and longitude all match.
                    // putIfAbsent keeps the first occurrence, and the LinkedHashMap preserves
                    // fetch order.
                    val uniqueKey = "${location.name}_${location.latitude}_${location.longitude}"
                    uniqueLocationsMap.putIfAbsent(uniqueKey, location)
                }

                // Filter out items already in cached locations (duplicates by name)
                val filteredResults = ArrayList<LocationInfo>()
                for (uniqueLocation in uniqueLocationsMap.values) {
                    var exists = false
                    // A cached entry wins over any fetched entry with the same name, even if the
                    // coordinates differ.
                    for (cachedLocation in cachedLocations) {
                        if (cachedLocation.name == uniqueLocation.name) {
                            exists = true
                            break
                        }
                    }
                    if (!exists) {
                        filteredResults.add(uniqueLocation)
                    }
                }

                // Sort results using comparator
                val sorted = filteredResults.sortedWith(comparator)

                if (version == repository.searchVersion) {
                    // Merge cached and primary search results
                    val searchResults = cachedLocations + sorted
                    // Cached entries always come before the sorted fetched ones.
                    repository.searchResults = searchResults
                    repository.refreshList()
                }

                // Wait for secondary results (at most 10 seconds); any failure counts as no results
                val secondaryResults = try {
                    // Returns null if the job has not finished within 10000 ms. The catch also
                    // maps any exception from the job to null, so secondary failures never reach
                    // the outer handler.
                    kotlinx.coroutines.withTimeoutOrNull(10000L, MultiStepSuspendLambda(secondaryJob, null, 4.toByte())) as List<LocationInfo>?
                } catch (e: Exception) {
                    null
                }
                val finalSecondaryResults = secondaryResults ?: emptyList()

                if (finalSecondaryResults.isNotEmpty() && version == repository.searchVersion) {
                    // Deduplicate secondary results against primary and cached
                    val primarySet = fetchedLocations.map { "${it.name}_${it.latitude}_${it.longitude}" }.toSet()
                    // Holds names from both cached and primary lists, with null names dropped. A
                    // secondary entry is rejected if its exact key is in the primary list or its
                    // name appears in either list.
                    val secondarySet = (cachedLocations + fetchedLocations).mapNotNull { it.name }.toSet()

                    val uniqueSecondary = finalSecondaryResults.filter {
                        val info = it as LocationInfo
                        val key = "${info.name}_${info.latitude}_${info.longitude}"
                        !primarySet.contains(key) && !secondarySet.contains(info.name)
                    }

                    if (uniqueSecondary.isNotEmpty()) {
                        // Re-merge everything
                        val allLocations = fetchedLocations + uniqueSecondary
                        val newUniqueMap = LinkedHashMap<String, LocationInfo>()
                        for (location in allLocations) {
                            val uniqueKey = "${location.name}_${location.latitude}_${location.longitude}"
                            newUniqueMap.putIfAbsent(uniqueKey, location)
                        }

                        val newFilteredResults = ArrayList<LocationInfo>()
                        for (uniqueLocation in newUniqueMap.values) {
                            var exists = false
                            for (cachedLocation in cachedLocations) {
                                if (cachedLocation.name == uniqueLocation.name) {
                                    exists = true
                                    break
                                }
                            }
                            if (!exists) {
                                newFilteredResults.add(uniqueLocation)
                            }
                        }

                        // Re-sort including secondary results
                        val finalSorted = newFilteredResults.sortedWith(comparator)
                        val finalResults = cachedLocations + finalSorted
                        // Replaces the list published earlier, now including the secondary
                        // additions.
                        repository.searchResults = finalResults
                        repository.refreshList()
                    }
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of being treated as a failed
            // search.
            throw e
        } catch (e: Exception) {
            // Other failures empty the list, but only for the current search.
            if (version == repository.searchVersion) {
                repository.searchResults = emptyList()
                repository.refreshList()
            }
        } finally {
            // Finished
            if (version == repository.searchVersion) {
                // Cleared only by the task whose version is still current, so a stale task cannot
                // end a newer search's loading state.
                repository.searching = false
                repository.refreshList()
            }
        }
    }
}
