/*
 * Recovers the original photo id from a split photo. The asset identifier must start with
 * halfsplit: and the id must have the form split-<source>-L-<uuid> or split-<source>-R-<uuid>;
 * anything else gives null.
 */
package com.selrotec.data.model

/** 从拆分子图 `Photo.id` / `assetIdentifier` 解析出原底片稿 id */
object HalfFrameSplitId {
    fun sourcePhotoIdFromHalfSplitPhoto(photo: Photo): String? {
        val key = photo.assetIdentifier?.trim().orEmpty()
        if (!key.startsWith("halfsplit:")) return null
        return sourcePhotoIdFromSplitPhotoId(photo.id)
    }

    fun sourcePhotoIdFromSplitPhotoId(photoId: String): String? {
        if (!photoId.startsWith("split-")) return null
        val body = photoId.removePrefix("split-")
        // The -L- marker is tried before -R-. For split-abc-R-<uuid>, -L- is absent, -R- is found
        // at index 3, and abc is returned.
        for (side in listOf("-L-", "-R-")) {
            val idx = body.indexOf(side)
            if (idx >= 0) {
                val source = body.substring(0, idx)
                val tail = body.substring(idx + side.length)
                if (source.isNotEmpty() && isUuidLike(tail)) return source
            }
        }
        return null
    }

    /**
     * Requires five dash-separated hex groups of 8, 4, 4, 4 and 12 characters, in either letter
     * case.
     */
    private fun isUuidLike(s: String): Boolean {
        val parts = s.split('-')
        if (parts.size != 5) return false
        val sizes = listOf(8, 4, 4, 4, 12)
        return parts.zip(sizes).all { (part, len) ->
            part.length == len && part.all { it.isDigit() || it.lowercaseChar() in 'a'..'f' }
        }
    }
}
