/*
 * Holds scanned photos, their insertion-ordered groups by size and by name, and unique keys.
 */
package unnamed

import com.selrotec.data.model.Photo

data class ScanResult(
    val photos: List<Photo>,
    val sizeIndex: LinkedHashMap<String, MutableList<Photo>>,
    val nameIndex: LinkedHashMap<String, MutableList<Photo>>,
    val uniqueKeyIndex: Map<String, String>
)
