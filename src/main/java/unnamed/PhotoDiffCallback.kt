/*
 * DiffUtil callback that compares an old and a new photo list for a grid adapter. Items match by
 * id. Contents match only when several conditions hold: the grid settings captured at construction
 * still equal the adapter's current ones, both photo signatures are equal, and both resolved
 * display URLs are equal after stripSensitiveParams. The old side resolves URLs from the override
 * maps passed in; the new side reads the adapter's current maps.
 */
package unnamed

import com.selrotec.data.model.Photo

class PhotoDiffCallback(
    val oldPhotos: List<Photo>,
    val newPhotos: List<Photo>,
    val mode: Int,
    val renderState: unnamed.PhotoGridAdapter,
    val scale: Float,
    val showCloudBadges: Boolean,
    val localOverrides: Map<String, String>,
    val remoteOverrides: Map<String, String>
) : androidx.recyclerview.widget.DiffUtil.Callback() {
    override fun areItemsTheSame(oldPos: Int, newPos: Int): Boolean {
        return newPhotos[newPos].id == oldPhotos[oldPos].id
    }

    override fun areContentsTheSame(oldPos: Int, newPos: Int): Boolean {
        val oldPhoto = oldPhotos[oldPos]
        val newPhoto = newPhotos[newPos]
        
        // Any setting change makes every row differ and forces a full rebind; for example, mode 3
        // against a spanCount of 4 returns false for all items.
        if (mode != renderState.spanCount || scale != renderState.defaultRatio || showCloudBadges != renderState.fitMode) {
            return false
        }
        if (PhotoGridAdapter.photoSignature(oldPhoto) != PhotoGridAdapter.photoSignature(newPhoto)) {
            return false
        }
        
        var oldUrl = localOverrides[oldPhoto.id]
        // For cloud: assets, a local override can be dropped when shouldSkipLocalPath says so, and
        // the remote override is then used instead.
        if (oldUrl != null && (oldPhoto.assetIdentifier?.startsWith("cloud:") == true && ApiErrorParser.shouldSkipLocalPath(oldPhoto, oldUrl))) {
            oldUrl = null
        }
        if (oldUrl == null) {
            oldUrl = remoteOverrides[oldPhoto.id]
        }
        
        var newUrl = renderState.localOverrides[newPhoto.id]
        if (newUrl != null && (newPhoto.assetIdentifier?.startsWith("cloud:") == true && ApiErrorParser.shouldSkipLocalPath(newPhoto, newUrl))) {
            newUrl = null
        }
        if (newUrl == null) {
            newUrl = renderState.remoteOverrides[newPhoto.id]
        }
        
        val scope = PhotoImageBinder.scope
        val strippedOldUrl = PhotoImageBinder.stripSensitiveParams(oldUrl)
        val strippedNewUrl = PhotoImageBinder.stripSensitiveParams(newUrl)
        // Comparison happens after stripping, so URLs that differ only in the parts
        // stripSensitiveParams removes count as the same content.
        return strippedOldUrl == strippedNewUrl
    }

    override fun getNewListSize(): Int {
        return newPhotos.size
    }

    override fun getOldListSize(): Int {
        return oldPhotos.size
    }
}
