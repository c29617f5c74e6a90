/*
 * Applies one kind of update, chosen by the byte mode fixed at construction, to a
 * NativePhotoDetailActivity each time the instance is invoked with an untyped payload. Two
 * branches treat the payload as a CoroutineScope and launch PhotoDetailTask runs in it. The roll
 * branch finds the activity's roll in a list of film rolls and rebuilds the photo list, pager
 * position and controls. The remaining branches cast the payload to a map, store it on the
 * activity and refresh the adapter or reactions. The payload's runtime type must therefore match
 * the mode.
 */
package unnamed

import com.selrotec.NativePhotoDetailActivity
import com.selrotec.data.local.entity.FilmRollEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Coroutine step run for [NativePhotoDetailActivity]; [mode] selects which update
 * is applied to the activity state.
 */
class PhotoDetailUpdater(
    private val activity: NativePhotoDetailActivity,
    private val mode: Byte,
) {
    /**
     * Mode values 0 to 7; any other byte falls through to the else branch of invoke.
     */
    companion object {
        const val INIT = 0.toByte()
        const val ROLLS = 1.toByte()
        const val ALBUMS = 2.toByte()
        const val UNPRINTED = 3.toByte()
        const val SUBMISSIONS = 4.toByte()
        const val COMMENTS = 5.toByte()
        const val EDITS = 6.toByte()
        const val REACTIONS = 7.toByte()
    }
    
    /**
     * Each branch casts data to what its mode expects, so a mismatched or null payload throws at
     * the cast or later on use.
     */
    suspend operator fun invoke(data: Any?) {
        when (mode) {
            INIT -> {
                // The two launched tasks run concurrently in the caller's scope with no ordering
                // between them.
                val scope = data as CoroutineScope
                scope.launch { PhotoDetailTask(activity, 0).run() }
                scope.launch { PhotoDetailTask(activity, 1).run() }
            }
            ROLLS -> {
                @Suppress("UNCHECKED_CAST")
                val rolls = data as List<FilmRollEntity>?
                val liveRoll = rolls?.firstOrNull { it.id == activity.rollId }
                when {
                    // A loaded list lacking this roll marks content unavailable, while a null list
                    // matches neither branch and changes nothing.
                    rolls != null && liveRoll == null -> {
                        activity.onContentUnavailable(true)
                    }
                    liveRoll != null -> {
                        activity.roll = liveRoll.toDomain()
                        val photos = Analytics.mergePhotos(
                            activity.photoLoader().photosOf(liveRoll),
                            Analytics.rollPhotos(activity, activity.rollId)
                        )
                        // An empty merge clears photos and returns early, skipping the adapter
                        // update, pager positioning and controls refresh.
                        if (photos.isEmpty()) {
                            activity.photos = emptyList()
                            activity.onContentUnavailable(false)
                            return
                        }
                        // Captured before assignment so only the first non-empty load positions
                        // the pager.
                        val wasEmpty = activity.photos.isEmpty()
                        activity.photos = photos
                        
                        // Drop the pending rotation once the stored photo reports the same rotation.
                        val pendingTarget = activity.pendingRotationPhotoId
                        // Nothing is cleared while the pending photo is absent from the list or
                        // its stored rotation still differs.
                        if (pendingTarget != null && activity.pendingRotation != null && photos.firstOrNull { it.id == pendingTarget }?.rotation == activity.pendingRotation) {
                            activity.pendingRotationPhotoId = null
                            activity.pendingRotation = null
                            activity.pendingRotationRequest = null
                            activity.refreshCurrentPhoto()
                        }
                        
                        // Passes the currently cached maps so the adapter gets them together with
                        // the new photos.
                        activity.adapter.updatePhotos(
                            photos, 
                            activity.albums, 
                            activity.unprinted, 
                            activity.submissions, 
                            activity.comments, 
                            activity.edits, 
                            activity.primaryDisplayOption, 
                            activity.secondaryDisplayOption,
                            false
                        )
                        
                        if (wasEmpty) {
                            // indexOfFirst yields -1 when the initial id is missing, so ids [a, b,
                            // c] give index 1 for "b" but fall back to 0 for "z".
                            val initialIndex = photos.indexOfFirst { it.id == activity.initialPhotoId }.coerceAtLeast(0)
                            activity.pager.setCurrentItem(initialIndex, false)
                            photos.getOrNull(initialIndex)?.let(activity::bindCurrentPhoto)
                        }
                        activity.updateControls()
                        activity.refreshCurrentPhoto()
                    }
                }
            }
            ALBUMS -> {
                activity.albums = data.asMap()
                activity.refreshAdapter()
            }
            UNPRINTED -> {
                activity.unprinted = data.asMap()
                activity.refreshAdapter()
            }
            SUBMISSIONS -> {
                val updates: Map<String, String> = data.asMap()
                val initialSubmission = activity.initialSubmission
                // On a shared key the right-hand updates win, so {p1: x} plus {p1: y} keeps y.
                activity.submissions = if (initialSubmission != null && activity.initialPhotoId.isNotBlank()) mapOf(activity.initialPhotoId to initialSubmission) + updates else updates
                activity.refreshAdapter()
            }
            COMMENTS -> {
                activity.comments = data.asMap()
                
                // Drops each pending entry whose key now appears in the stored comments.
                activity.pendingComments = activity.pendingComments - activity.comments.keys
                
                activity.refreshAdapter()
            }
            EDITS -> {
                activity.edits = data.asMap()
                activity.refreshAdapter()
            }
            REACTIONS -> {
                // Reactions go through refreshReactions instead of the adapter refresh used by the
                // other map modes.
                activity.reactions = data.asMap()
                activity.refreshReactions()
            }
            else -> {
                // Any unlisted mode launches eight concurrent tasks with the ids shown.
                val scope = data as CoroutineScope
                scope.launch { PhotoDetailTask(activity, 3).run() }
                scope.launch { PhotoDetailTask(activity, 4).run() }
                scope.launch { PhotoDetailTask(activity, 5).run() }
                scope.launch { PhotoDetailTask(activity, 6).run() }
                scope.launch { PhotoDetailTask(activity, 7).run() }
                scope.launch { PhotoDetailTask(activity, 8).run() }
                scope.launch { PhotoDetailTask(activity, 10).run() }
                scope.launch { PhotoDetailTask(activity, 11).run() }
            }
        }
    }
    
    /**
     * The cast is unchecked because of erasure, so wrong key or value types only fail when entries
     * are read, while a null payload fails here.
     */
    private fun <K, V> Any?.asMap(): Map<K, V> {
        @Suppress("UNCHECKED_CAST")
        return this as Map<K, V>
    }
}
