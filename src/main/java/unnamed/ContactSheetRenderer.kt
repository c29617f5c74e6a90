/*
 * Renders a contact-sheet bitmap after flipping the landscape/portrait toggle, saves the flip, and
 * undoes it if the render fails. render() marks busy, takes the next number from a shared
 * generation counter, writes the new toggle to preferences, then runs the preview builder on
 * Dispatchers.Default while holding lock. If the result is null or an error is thrown, the old
 * toggle is restored in both state and preferences and busy is cleared. A bitmap is published only
 * if no other render has changed the generation counter since this one began.
 */
package unnamed

import com.selrotec.data.model.Photo
import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import coil.ImageLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.selrotec.data.local.entity.FilmRollEntity

class ContactSheetRenderer(
    val settings: ContactSheetCallbacks,
    val forceLandscape: Boolean,
    val lock: ContinuationCaller,
    val appContext: Context,
    val busy: MutableState<Boolean>,
    val landscapeState: MutableState<Boolean>,
    val generationCounter: MutableIntState,
    val imageLoader: ImageLoader,
    val photos: List<Photo>,
    val entity: FilmRollEntity,
    val config: FilmRollViewModel,
    val pageConfig: CatalogTemplate,
    val cacheConfig: RenderQuality,
    val style: ContactSheetTypefaces,
    val showFrame: Boolean,
    val titleText: String,
    val subtitleText: String,
    val showNumbers: Boolean,
    val showNotes: Boolean,
    val cellWidth: Float,
    val cellHeight: Float,
    val fontConfig: Alignment2,
    val darkMode: Boolean,
    val bitmapState: MutableState<Bitmap?>
) {
    suspend fun render() {
        busy.value = true
        
        // Toggle landscape/portrait
        val isCurrentlyFlipped = landscapeState.value
        // Each call stores its own number in the shared counter, so a later render replaces it and
        // makes this call's result stale.
        val myGeneration = generationCounter.intValue + 1
        generationCounter.intValue = myGeneration
        
        val newFlipState = !isCurrentlyFlipped
        landscapeState.value = newFlipState
        val sp = settings.preferences
        // The flipped value is saved before rendering. It is written back to its old value if the
        // render yields no bitmap or throws.
        sp.edit().putBoolean("contact_sheet_force_landscape_portrait", newFlipState).apply()
        // Landscape is used if either the toggled state or the constructor flag is true; for
        // example, newFlipState false with forceLandscape true still renders landscape.
        val actualForceLandscape = landscapeState.value || forceLandscape
        try {
            lock.lock()
            val newBitmap = try {
                withContext(Dispatchers.Default) {
                    FilmRollPreviewLambda(appContext, imageLoader, photos, entity, config, pageConfig, cacheConfig, style, showFrame, titleText, subtitleText, showNumbers, showNotes, cellWidth, actualForceLandscape, cellHeight, fontConfig, darkMode).invoke()
                } as Bitmap?
            } finally {
                // unlock sits in a finally block, so it runs whether the render returns or throws,
                // and it runs before any state is restored.
                lock.unlock(null)
            }
            
            // A null bitmap is handled like a failure: the toggle is reverted in state and
            // preferences and a short failure toast is shown.
            if (newBitmap == null) {
                landscapeState.value = isCurrentlyFlipped
                sp.edit().putBoolean("contact_sheet_force_landscape_portrait", isCurrentlyFlipped).apply()
                Toast.makeText(appContext, "生成图片失败", Toast.LENGTH_SHORT).show()
                busy.value = false
            } else {
                // Only publish the result if no newer render was started meanwhile
                if (myGeneration == generationCounter.intValue) {
                    bitmapState.value = newBitmap
                }
                // busy is cleared even when a stale result is dropped.
                busy.value = false
            }
        } catch (th: Throwable) {
            // Undoes the toggle and clears busy on any failure, including cancellation, before rethrowing.
            landscapeState.value = isCurrentlyFlipped
            sp.edit().putBoolean("contact_sheet_force_landscape_portrait", isCurrentlyFlipped).apply()
            busy.value = false
            throw th
        }
    }
}
