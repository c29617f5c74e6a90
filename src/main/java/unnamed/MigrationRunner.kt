/*
 * Gathers what the photo record migration shares: the application context, a progress store kept
 * in preferences, a HashLimiter, an AppContextProvider and the film repository. run hands this
 * runner to MigrationCoroutine. runInitialization reads every image row of external storage on the
 * IO dispatcher into a CandidateIndex.
 */
package unnamed

import android.content.ContentUris
import android.content.Context
import android.provider.MediaStore
import com.selrotec.data.repository.FilmRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Moves old photo records onto MediaStore entries of this device (see [MigrationCoroutine]). */
class MigrationRunner(context: Context, val filmRepository: FilmRepository) {
    /**
     * Takes the application context rather than the passed one, so the runner keeps no
     * shorter-lived context such as an Activity alive.
     */
    val appContext: Context = context.applicationContext
    val stateManager = MigrationStateManager(appContext)
    val hashLimiter = HashLimiter()
    val fileHasher = AppContextProvider(appContext)
    val initializer: MigrationRunner get() = this

    suspend fun run(): MigrationResult = MigrationCoroutine(this).run()

    /** Scans the device's images into the index the matcher works on. */
    suspend fun runInitialization(): CandidateIndex = withContext(Dispatchers.IO) {
        val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(
            MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.MIME_TYPE,
        )
        val entries = ArrayList<LocalPhoto>()
        // query can return null, and the index is then built empty. use closes the cursor even
        // when reading throws.
        appContext.contentResolver.query(collection, projection, null, null, null)?.use { c ->
            while (c.moveToNext()) {
                entries.add(
                    LocalPhoto(
                        ContentUris.withAppendedId(collection, c.getLong(0)), c.getString(1), c.getLong(2), c.getLong(3),
                        c.getInt(4), c.getInt(5), c.getString(6) ?: "image/*",
                    )
                )
            }
        }
        CandidateIndex(entries)
    }
}
