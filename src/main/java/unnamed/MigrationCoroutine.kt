/*
 * Migrates photo records, stored as JSON lists inside film rolls, to a version-2 form tied to
 * image files found on the device. The run method first checks the read-images permission. It then
 * decodes every roll to count its photos and asks the state manager whether migration is needed.
 * If it is, run marks migration started, starts the hash limiter and scans the media index before
 * matching. Each unmigrated, non-remote photo goes to PhotoMatcher: matches take the device file's
 * URI and fingerprint fields, misses are flagged missing. The rolls are then saved, and the state
 * manager is marked completed or failed.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat

import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.Photo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Every collaborator is read through the given MigrationWorker: the app context, film repository,
 * state manager, hash limiter, file hasher and media initializer.
 */
class MigrationCoroutine(private val context: MigrationWorker) {

    /**
     * The result holds a success flag, a reason string, then the migrated, failed and missing
     * counts. Both early returns before markStarted leave the state manager untouched.
     */
    suspend fun run(): MigrationResult {
        Log.d(TAG, "🚀 Starting migration process...")

        // Permission check guard
        if (!hasMediaPermission(context.appContext)) {
            Log.w(TAG, "\u26a0\ufe0f Permission not granted, migration aborted")
            return MigrationResult(false, "permission_denied", 0, 0, 0)
        }

        // Get all film rolls and the photos stored in them
        val filmRolls = context.filmRepository.exportAllFilmRolls()
        val photos = extractAllPhotos(filmRolls)

        // The count includes photos that are already version 2 or remote. For example, one roll
        // with three version-2 photos still passes 3 here.
        if (!context.stateManager.needsMigration(photos.size)) {
            Log.d(TAG, "\u2139\ufe0f No V1 data found, migration not needed")
            return MigrationResult(true, "no_v1_data", 0, 0, 0)
        }

        Log.d(TAG, "📊 Found ${photos.size} photos to migrate")

        // Mark migration as started
        context.stateManager.markStarted()

        // Start hash computation limiter
        context.hashLimiter.start()

        try {
            // Step 1: Scan MediaStore
            Log.d(TAG, "📸 Step 1: Scanning MediaStore...")
            // The scan runs inside the try block, after markStarted and the limiter start. So if
            // it throws, the generic catch below records the failure.
            val index = context.initializer.runInitialization()

            if (index.entries.isEmpty()) {
                Log.w(TAG, "\u26a0\ufe0f No photos found in MediaStore, migration aborted")
                context.stateManager.markFailed()
                // With an empty index, every decoded photo is reported as missing. For example, 12
                // photos give (false, "no_photos_in_mediastore", 0, 0, 12).
                return MigrationResult(false, "no_photos_in_mediastore", 0, 0, photos.size)
            }

            Log.d(TAG, "✅ Scanned ${index.entries.size} photos from MediaStore")

            // Step 2: Match each photo to candidates
            Log.d(TAG, "🔍 Step 2: Matching photos...")

            // One matcher and one limiter are shared across all rolls and photos.
            val matcher = PhotoMatcher(index, context.fileHasher, context.hashLimiter)

            var migratedCount = 0
            var failedCount = 0
            var missingCount = 0

            // Decoding repeats extractAllPhotos, so a roll whose JSON cannot be read counts as
            // empty in both places and is kept as stored.
            val updatedRolls = filmRolls.map { roll ->
                val rollPhotos = try {
                    val type = TypeToken.getParameterized(List::class.java, Photo::class.java).type
                    Gson().fromJson<List<Photo>?>(roll.photosJson, type) ?: emptyList()
                } catch (e: Exception) {
                    Log.w(TAG, "\u26a0\ufe0f Could not decode photos of a film roll, leaving it unchanged", e)
                    return@map roll
                }

                val migrated = rollPhotos.map { photo ->
                    // Photo is already migrated (dataVersion == 2) or remote
                    if (photo.dataVersion == 2 || CloudPhotoSync.isRemotePhoto(photo)) {
                        photo
                    } else {
                        // Check permission during migration loop
                        val granted = hasMediaPermission(context.appContext)
                        if (!granted) {
                            Log.w("PermissionGuard", "\u26a0\ufe0f Permission revoked during migration")
                        }
                        if (!granted) {
                            Log.w(TAG, "\u26a0\ufe0f Permission revoked during migration")
                            context.stateManager.markFailed()
                            throw SecurityException("Permission revoked")
                        }

                        // A null result from the matcher is treated the same as the "failed"
                        // method.
                        val matchResult = matcher.match(photo) ?: MatchResult2(null, null, "failed")

                        if (matchResult.matchMethod == "failed") {
                            missingCount++
                            Log.w(TAG, "❌ Photo ${photo.id} not matched")

                            // Mark as missing
                            photo.copy(
                                status = "missing",
                                dataVersion = 1,
                                migrationStatus = "not_found_on_device"
                            )
                        } else {
                            // Any method other than "failed" is expected to carry a matched photo.
                            // If it is null, the NullPointerException lands in the generic catch.
                            val matchedPhoto = matchResult.matchedPhoto!!
                            migratedCount++
                            Log.d(TAG, "✅ Photo ${photo.id} matched via ${matchResult.matchMethod}")

                            // Use the matcher's hash, or compute it from the matched file
                            val hash = matchResult.fingerprintSha1
                                ?: context.fileHasher.computeSha1(matchedPhoto.uri)

                            // Write back with V2 metadata
                            val updatedPath = matchedPhoto.uri.toString()
                            photo.copy(
                                url = updatedPath,
                                fileName = matchedPhoto.displayName ?: photo.fileName,
                                status = "ready",
                                fingerprintDisplayName = matchedPhoto.displayName,
                                fingerprintSize = matchedPhoto.fileSize,
                                fingerprintDateTaken = matchedPhoto.dateTaken,
                                fingerprintWidth = matchedPhoto.width,
                                fingerprintHeight = matchedPhoto.height,
                                fingerprintMimeType = matchedPhoto.mimeType,
                                fingerprintSha1 = hash,
                                dataVersion = 2,
                                migrationStatus = "completed"
                            )
                        }
                    }
                }

                // Every decoded roll is re-serialized, including rolls whose photos were all skipped.
                roll.copy(photosJson = Gson().toJson(migrated))
            }

            // Step 3: Save migrated film rolls
            Log.d(TAG, "💾 Step 3: Saving migrated data...")
            // Rolls are saved one at a time. If an update throws partway, the rolls already saved
            // stay saved, yet the result reports failure with every photo counted as missing.
            for (roll in updatedRolls) {
                context.filmRepository.updateFilmRoll(roll)
            }

            // Update state manager
            context.stateManager.markCompleted(index.entries.size)

            Log.d(TAG, "✅ Migration completed: migrated=$migratedCount, failed=$failedCount, missing=$missingCount")

            Log.d(TAG, "📊 Hash computation stats: ${context.hashLimiter.stats()}")

            return MigrationResult(true, "completed", migratedCount, failedCount, missingCount)

        } catch (e: SecurityException) {
            // Permission revoked during migration - abort immediately
            Log.e(TAG, "❌ SecurityException during migration", e)
            context.stateManager.markFailed()
            return MigrationResult(false, "permission_revoked", 0, 0, photos.size)
        } catch (e: Exception) {
            Log.e(TAG, "❌ Exception during migration", e)

            // Mark as failed but don't throw
            context.stateManager.markFailed()

            // The reason embeds the exception message, which reads "exception: null" when the
            // message is absent.
            return MigrationResult(false, "exception: ${e.message}", 0, 0, photos.size)
        }
    }

    /**
     * Extract all photos stored in the given film rolls
     */
    private fun extractAllPhotos(filmRolls: List<FilmRollEntity>): List<Photo> {
        // Photos are collected roll by roll, in stored order. Undecodable or null JSON counts as
        // an empty roll, so those photos are left out of the total.
        val photos = ArrayList<Photo>()
        for (roll in filmRolls) {
            val rollPhotos = try {
                val type = TypeToken.getParameterized(List::class.java, Photo::class.java).type
                Gson().fromJson<List<Photo>?>(roll.photosJson, type) ?: emptyList()
            } catch (e: Exception) {
                emptyList()
            }
            photos.addAll(rollPhotos)
        }
        return photos
    }

    /**
     * Whether the permission to read images is granted for this Android version
     */
    private fun hasMediaPermission(appContext: Context): Boolean =
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.checkSelfPermission(appContext, "android.permission.READ_MEDIA_IMAGES") ==
                PackageManager.PERMISSION_GRANTED
        } else {
            ContextCompat.checkSelfPermission(appContext, "android.permission.READ_EXTERNAL_STORAGE") ==
                PackageManager.PERMISSION_GRANTED
        }

    companion object {
        private const val TAG = "MigrationService"
    }
}
