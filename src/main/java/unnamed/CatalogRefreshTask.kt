/*
 * Throttles and runs a forced refresh of the film, lab, camera and lens catalogs on app, logging
 * failures instead of throwing them.
 */
package unnamed

import android.util.Log
import com.selrotec.SelrotecApp
import kotlin.coroutines.cancellation.CancellationException

class CatalogRefreshTask(private val app: SelrotecApp) {

    suspend fun run() {
        try {
            val now = System.currentTimeMillis()
            val elapsed = now - app.lastCatchupTimestamp

            // Skip the refresh if the last one was too recent.
            if (elapsed < app.catchupIntervalMs) {
                return
            }

            // Stamped before the fetches, so a failed refresh still waits a full interval before
            // it is tried again.
            app.lastCatchupTimestamp = now

            app.filmRepository.fetchFilmModels(forceRefresh = true)
            app.filmRepository.fetchLabs(forceRefresh = true)
            app.filmRepository.fetchCameraModels(forceRefresh = true)
            app.filmRepository.refreshLensModelsSnapshot()

            Log.d("SelrotecApp", "Catalogs refreshed (film models & labs)")

        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation is not swallowed by the generic catch below.
            throw e
        } catch (e: Exception) {
            Log.w("SelrotecApp", "Catalog refresh failed", e)
        }
    }
}
