/*
 * Links film rolls and photos to stored data. updateRollLocations loads a roll, drops blank
 * locations, makes the first remaining one the roll's primary location, saves all of them as JSON,
 * then normalizes and saves the roll. match tries a fixed order of strategies against a
 * PhotoMatcher and returns the first non-null result. If none match, it returns a "failed" result.
 * The class keeps no state of its own, so its methods can be called in any order.
 */
package unnamed

import android.content.ContentUris
import android.util.Log
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.LocationInfo
import com.selrotec.data.model.Photo
import com.google.gson.Gson

internal class PhotoMatchCoroutine {

    suspend fun updateRollLocations(
        viewModel: FilmRollViewModel,
        rollId: String,
        locations: ArrayList<LocationInfo>
    ) {
        val repository = viewModel.filmRepository
        // If no roll has this id, the method returns without saving anything.
        val roll = repository.getFilmRollByIdSuspend(rollId) ?: return

        // 过滤空地点
        val validLocations = locations.filter { !it.isBlank() }

        // If every location is blank, primary is null, so the roll's location is cleared and
        // locationsJson becomes "[]".
        val primary = validLocations.firstOrNull()
        val primaryEmbedded = primary?.let { with(FilmRollNormalizer) { it.toEmbed() } }
        // Both values go through the same toEmbed conversion, so the primary location always
        // equals the first entry of the JSON list.
        val locationsJson = Gson().toJson(validLocations.map { with(FilmRollNormalizer) { it.toEmbed() } })

        val updated: FilmRollEntity = FilmRollViewModel.normalizeRoll(
            roll.copy(
                location = primaryEmbedded,
                locationsJson = locationsJson
            )
        )

        repository.updateFilmRoll(updated)

        Log.d("ViewModel", "✅ Updated roll locations: count=${validLocations.size}")
    }

    suspend fun match(photo: Photo, matcher: PhotoMatcher): MatchResult2 {
        val photoId = photo.id
        val url = photo.url
        val fileName = photo.fileName

        Log.d("MultiLayerMatcher", "🔍 Matching photo: id=$photoId, url='$url', fileName='$fileName'")

        // Priority 1: URI access
        val uriMatch = matcher.matchByUri(photo)
        if (uriMatch != null) {
            Log.d("MultiLayerMatcher", "✅ Priority 1: Matched via URI access")
            return uriMatch
        }

        // Priority 2: Try MD5 hash matching
        val md5Match = matcher.matchByMd5(photo)
        if (md5Match != null) {
            Log.d("MultiLayerMatcher", "✅ Priority 2: Matched via MD5")
            return md5Match
        }

        // Priority 3: MediaStore ID taken from an all-digit file name
        val mediaStoreId = if (photo.fileName.all { it.isDigit() }) {
            photo.fileName.toLongOrNull()
        } else null

        val mediaStoreIdMatch = if (mediaStoreId != null) {
            // parseId reads the trailing numeric path segment of each candidate URI. A file name
            // "12345" matches the first candidate whose URI ends in 12345.
            matcher.candidateIndex.candidates.find { ContentUris.parseId(it.uri) == mediaStoreId }
                ?.let { MatchResult2(it, null, "mediastore_id") }
        } else null

        if (mediaStoreIdMatch != null) {
            Log.d("MultiLayerMatcher", "✅ Priority 3: Matched via MediaStore ID")
            return mediaStoreIdMatch
        }

        // Priority 4: Try strong fingerprint matching
        val strongFpMatch = matcher.matchByFingerprint(photo)
        if (strongFpMatch != null) {
            Log.d("MultiLayerMatcher", "✅ Priority 4: Matched via strong fingerprint")
            return strongFpMatch
        }

        // Priority 5: weak fingerprint matching makes no lookup, so it never matches
        val weakFpMatch: MatchResult2? = null
        if (weakFpMatch != null) {
            Log.d("MultiLayerMatcher", "✅ Priority 5: Matched via weak fingerprint")
            return weakFpMatch
        }

        // Priority 6: No match found
        Log.w("MultiLayerMatcher", "❌ Priority 6: No match found")
        // Both fields are null, and the "failed" label marks that every strategy returned nothing.
        return MatchResult2(null, null, "failed")
    }

}
