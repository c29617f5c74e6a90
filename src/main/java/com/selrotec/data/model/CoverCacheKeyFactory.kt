/*
 * Builds string cache keys for cover images. Model covers append the revision and target size to
 * the URL, while roll covers combine the roll id with a short SHA-256 fingerprint of the URL.
 */
package com.selrotec.data.model

import java.security.MessageDigest

object CoverCacheKeyFactory {
    fun forModelCover(
        displayUrl: String,
        model: FilmModel?,
        targetSize: Int? = null
    ): String {
        val revision = model?.coverRevision ?: 0
        // A missing or zero revision adds nothing. For example, URL "u" with revision 3 and size
        // 200 gives "u#r3#s200".
        val revisionPart = if (revision > 0) "#r$revision" else ""
        val sizePart = targetSize?.let { "#s$it" } ?: ""
        return displayUrl + revisionPart + sizePart
    }

    fun forRollCover(displayUrl: String, rollId: String, targetSize: Int? = null): String {
        val sizePart = targetSize?.let { "#s$it" } ?: ""
        return "roll:$rollId#u${urlFingerprint(displayUrl)}$sizePart"
    }

    private fun urlFingerprint(url: String): String {
        // The first 8 digest bytes become 16 lowercase hex characters.
        val bytes = MessageDigest.getInstance("SHA-256").digest(url.toByteArray(Charsets.UTF_8))
        return bytes.take(8).joinToString(separator = "") { byte ->
            "%02x".format(byte)
        }
    }
}
