package unnamed

import android.net.Uri
import android.util.Log

import com.selrotec.data.model.Photo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PhotoMatcher(
    val candidateIndex: CandidateIndex,
    val fileHasher: AppContextProvider,
    val hashLimiter: HashLimiter
) {

    /**
     * Main matching function (orchestrates 3-phase matching)
     * 
     * Phase 1: Strong fingerprint match (by displayName + fileSize + dateTaken + width + height)
     * Phase 2: MD5 verification (by assetIdentifier with computation limit)
     * Phase 3: Direct URI access (if URL/assetIdentifier is content:// URI)
     * 
     * @param backupPhoto Remote photo to match
     * @return MatchResult2 with photo and SHA1, or null if no match
     */
    suspend fun match(backupPhoto: Photo): MatchResult2? = withContext(Dispatchers.IO) {
        // Phase 1: Strong fingerprint match
        matchByFingerprint(backupPhoto)?.let { return@withContext it }

        // Phase 2: MD5 verification
        matchByMd5(backupPhoto)?.let { return@withContext it }

        // Phase 3: Direct URI access
        matchByUri(backupPhoto)?.let { return@withContext it }

        null // No match found
    }

    /**
     * Strong fingerprint match (for v2 photos)
     * Uses: displayName + fileSize + dateTaken + width + height
     */
    suspend fun matchByFingerprint(backupPhoto: Photo): MatchResult2? {
        if (backupPhoto.dataVersion == 2 && backupPhoto.fingerprintDisplayName != null) {
            // Missing fingerprint fields compare as 0, and the first matching candidate wins.
            val match = candidateIndex.candidates.find { local ->
                local.displayName == backupPhoto.fingerprintDisplayName &&
                        local.fileSize == (backupPhoto.fingerprintSize ?: 0) &&
                        local.dateTaken == (backupPhoto.fingerprintDateTaken ?: 0) &&
                        local.width == (backupPhoto.fingerprintWidth ?: 0) &&
                        local.height == (backupPhoto.fingerprintHeight ?: 0)
            }

            if (match != null) {
                // A SHA1 carried by the backup is reused; the file is hashed only when it is
                // absent.
                val sha1 = backupPhoto.fingerprintSha1 ?: fileHasher.calculateSha1FromUri(match.uri)
                return MatchResult2(match, sha1, "strong")
            }
        }
        return null
    }

    /**
     * MD5 verification (via assetIdentifier)
     * Cost: On-demand calculation, limited to 50 computations
     */
    suspend fun matchByMd5(backupPhoto: Photo): MatchResult2? {
        // The asset identifier carries the MD5 after a "#hash:" marker
        val assetMd5 = backupPhoto.assetIdentifier
            ?.takeIf { it.isNotEmpty() }
            ?.let { identifier ->
                val hashIndex = identifier.indexOf("#hash:")
                // Six is the length of "#hash:"; everything after the marker must be exactly 32
                // characters, or no MD5 phase is attempted.
                if (hashIndex < 0) null else identifier.substring(hashIndex + 6).takeIf { it.length == 32 }
            }
        if (assetMd5 == null) return null

        // Check computation limit
        val computed = hashLimiter.computationCount
        val canCompute = computed < 50
        if (!canCompute) {
            Log.w("HashComputationLimiter", "\u26A0\uFE0F MD5 computation limit reached: $computed/50")
        }
        if (!canCompute) {
            Log.w("MultiLayerMatcher", "\u26A0\uFE0F MD5 computation limit reached, skipping")
            return null
        }

        // Skip MD5 matching entirely when there are more than 10 candidates to control cost
        val candidates = candidateIndex.candidates
        // With more than 10 candidates the phase is skipped outright, so the list taken below
        // holds every candidate.
        if (candidates.size > 10) {
            Log.d("MultiLayerMatcher", "\u26A0\uFE0F Too many candidates (${candidates.size}), skipping MD5 match")
            return null
        }
        val suspects = candidates.take(10)

        for (suspect in suspects) {
            // The shared counter grows before every hash, matched or not, and persists across
            // calls; the limit is only checked before the loop, so one call can carry it from 49
            // up to 59.
            Log.d("HashComputationLimiter", "\uD83D\uDCCA MD5 computations: ${++hashLimiter.computationCount}/50")
            val md5 = withContext(Dispatchers.IO) {
                fileHasher.calculateMd5(suspect.uri)
            }

            if (md5 == assetMd5) {
                // Calculate SHA1 (only for matched photos)
                val sha1 = fileHasher.calculateSha1FromUri(suspect.uri)
                return MatchResult2(suspect, sha1, "md5")
            }
        }

        return null
    }

    /**
     * Direct URI access (if URI is accessible)
     * Cost: Low (check file exists + build metadata)
     */
    suspend fun matchByUri(backupPhoto: Photo): MatchResult2? {
        // The url takes precedence; from the asset identifier only the part before the first "#"
        // is used as the URI.
        val uriString = backupPhoto.url.takeIf { it.startsWith("content://") }
            ?: backupPhoto.assetIdentifier?.takeIf { it.startsWith("content://") }?.split("#")?.first()
        if (uriString == null) return null

        // Any failure while opening, querying or hashing yields no match rather than an error.
        return try {
            val uri = Uri.parse(uriString)
            val contentResolver = fileHasher.context.contentResolver
            // Open a stream to verify accessibility
            val inputStream = contentResolver.openInputStream(uri)
            if (inputStream == null) return null
            // The stream only proves the URI can be opened, so it is closed at once.
            inputStream.close()

            // Try to find the matching LocalPhoto in candidates by URI
            val matchingLocal = candidateIndex.candidates.find { it.uri == uri }
            if (matchingLocal != null) {
                val sha1 = fileHasher.calculateSha1FromUri(uri)
                return MatchResult2(matchingLocal, sha1, "uri_access")
            }

            // Not in MediaStore: build a synthetic LocalPhoto from what the URI exposes
            val fileName = backupPhoto.fileName.ifEmpty {
                try {
                    contentResolver.query(uri, arrayOf("_display_name"), null, null, null)?.use { cursor ->
                        if (cursor.moveToFirst()) cursor.getString(0) else null
                    }
                } catch (e: Exception) {
                    null
                } ?: "unknown"
            }
            val fileSize = try {
                // Size is 0 when no descriptor can be opened.
                contentResolver.openFileDescriptor(uri, "r")?.use { it.statSize } ?: 0L
            } catch (e: Exception) {
                0L
            }
            val mimeType = contentResolver.getType(uri)
                ?: backupPhoto.fingerprintMimeType
                ?: "application/octet-stream"
            // The date taken is unknown here, so it is 0.
            val syntheticLocal = LocalPhoto(
                uri,
                fileName,
                fileSize,
                0L,
                backupPhoto.fingerprintWidth ?: 0,
                backupPhoto.fingerprintHeight ?: 0,
                mimeType
            )
            val sha1 = fileHasher.calculateSha1FromUri(uri)
            Log.d("MultiLayerMatcher", "\u2705 URI accessible but not in MediaStore, using synthetic LocalPhoto: $uriString")
            MatchResult2(syntheticLocal, sha1, "uri_access")
        } catch (e: Exception) {
            null
        }
    }
}
