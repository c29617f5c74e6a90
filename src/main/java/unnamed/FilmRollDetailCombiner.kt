/*
 * Merges the roll detail screen's inputs into one NativeFilmRollState, reading the activity's
 * rollId again on every call so that the chosen roll follows it.
 */
package unnamed

import com.selrotec.NativeFilmRollDetailActivity
import com.selrotec.data.local.entity.FilmRollEntity

class FilmRollDetailCombiner(
    private val activity: NativeFilmRollDetailActivity
) {
    fun combine(
        films: List<FilmRollEntity>,
        uploadStates: Map<String, FilmPhotoUploadState>,
        photoFingerprints: Pair<Map<String, String>, Map<String, String>?>,
        selectedPhotoIds: Map<String, Boolean>,
        isLoading: Boolean
    ): NativeFilmRollState {
        // rollDb is null when no film's id equals rollId; the pair's first map fills
        // shadowPhotoFingerprints and its nullable second map fills photoFingerprints.
        return NativeFilmRollState(
            rollDb = films.firstOrNull { it.id == activity.rollId },
            uploadStates = uploadStates,
            shadowPhotoFingerprints = photoFingerprints.first,
            selectedPhotoIds = selectedPhotoIds,
            photoFingerprints = photoFingerprints.second,
            isLoading = isLoading
        )
    }
}
