package unnamed

import com.selrotec.data.model.Photo
import kotlin.text.X

class PhotoDiffCallback(
    val oldPhotos: List<Photo>,
    val newPhotos: List<Photo>,
    val mode: Int,
    val renderState: unnamed.PhotoGridAdapter,
    val scale: Float,
    val showCloudBadges: Boolean,
    val localOverrides: Map<String, String>,
    val remoteOverrides: Map<String, String>
) : ListDiffCallback() {
    /**
     * Two items count as the same item when their ids are equal.
     */
    override fun canDecodeRange(oldPos: Int, newPos: Int): Boolean {
        return newPhotos[newPos].id == oldPhotos[oldPos].id
    }

    override fun canEncodeRange(oldPos: Int, newPos: Int): Boolean {
        val oldPhoto = oldPhotos[oldPos]
        val newPhoto = newPhotos[newPos]
        
        // If a display setting changed, every item is reported as changed, so all cells rebind.
        if (mode != renderState.mode || scale != renderState.scale || showCloudBadges != renderState.showCloudBadges) {
            return false
        }
        if (PhotoGridAdapter.contentKey(oldPhoto) != PhotoGridAdapter.contentKey(newPhoto)) {
            return false
        }
        
        // The old URL comes from this callback's maps and the new URL from the adapter's. In both,
        // the local override wins unless a "cloud:" asset makes shouldSkipLocalPath reject it.
        // Then the remote override is used.
        var oldUrl = localOverrides[oldPhoto.id]
        if (oldUrl != null && (oldPhoto.assetIdentifier?.X("cloud:") == true && ApiErrorParser.shouldSkipLocalPath(oldPhoto, oldUrl))) {
            oldUrl = null
        }
        if (oldUrl == null) {
            oldUrl = remoteOverrides[oldPhoto.id]
        }
        
        var newUrl = renderState.localOverrides[newPhoto.id]
        if (newUrl != null && (newPhoto.assetIdentifier?.X("cloud:") == true && ApiErrorParser.shouldSkipLocalPath(newPhoto, newUrl))) {
            newUrl = null
        }
        if (newUrl == null) {
            newUrl = renderState.remoteOverrides[newPhoto.id]
        }
        
        val scope = PhotoImageBinder.scope
        // URLs are compared after stripping. Two URLs that differ only in the stripped parameters
        // count as unchanged.
        val strippedOldUrl = PhotoImageBinder.stripSensitiveParams(oldUrl)
        val strippedNewUrl = PhotoImageBinder.stripSensitiveParams(newUrl)
        return strippedOldUrl == strippedNewUrl
    }

    override fun getNewListSize(): Int {
        return newPhotos.size
    }

    override fun getOldListSize(): Int {
        return oldPhotos.size
    }
}
