package unnamed

import com.selrotec.data.model.Photo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * For every photo whose id maps to a name with a non-blank unique key, runs the photo task
 * concurrently on the IO dispatcher. Returns true if any of these tasks returned true.
 */
suspend fun CoroutineScope.anyPhotoSelectedCoroutine(
    photos: ArrayList<Photo>,
    nameMap: MutableMap<String, String>,
    uniqueKeyMap: MutableMap<String, String>,
    owner: FilmRollViewModel,
    mode: Int
): Boolean {
    // A photo with no name mapping, or with a missing or blank unique key, starts no task and
    // counts as false.
    val cfList = photos.mapNotNull { photo ->
        val name = nameMap[photo.id] ?: return@mapNotNull null
        val unique = uniqueKeyMap[name]?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
        async(Dispatchers.IO) {
            processPhotoWithKey(owner, photo, mode, unique)
        }
    }
    // An empty list gives false, and a failing task makes awaitAll throw.
    return cfList.awaitAll().any { it }
}
