/*
 * Writes camera, date and location EXIF data into each photo of a film roll and reports the
 * outcome in a toast. For each photo it parses the URL, resolves it with MspHelper, takes a date
 * from parsePhotoDate and a location from the photo or the roll, and calls
 * ExifWriter.writeExifToUri, counting successes and each reason for a skip. URIs that throw
 * SecurityException are collected; a write request for them is emitted through pendingWriteResult,
 * and onCompleteCallback is set to rerun the whole batch with the same arguments.
 */
package unnamed

import android.app.RecoverableSecurityException
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.Photo
import java.io.IOException
import kotlinx.coroutines.launch

internal suspend fun exifBatchWriteCoroutine(
    viewModel: FilmRollViewModel,
    filmRoll: FilmRollEntity,
    photos: List<Photo>,
    context: Context,
    uiHolder: FilmRollDetailCallback
) {
    val _uiHolder = uiHolder
    // The pending photos are used only to look up the camera model; the loop runs over photos.
    val pendingUris = viewModel.loadPendingPhotos()

    // Camera brand and model written into each photo's EXIF
    val photoCameraModel = FilmRollViewModel.findCameraModel(filmRoll, pendingUris)
    // The model found from the roll and pending photos, the roll's own cameraModel and the
    // looked-up name are combined, and the returned pair's first and second are passed to every
    // write.
    val resolved = ExifWriter.resolveBrandAndModel(
        photoCameraModel,
        filmRoll.cameraModel,
        viewModel.findCameraModelName(FilmRollViewModel.findCameraModel(filmRoll, pendingUris))
    )

    // skippedCount is the total of the empty-URL, format, picker and other-error cases;
    // SecurityException failures are counted only by the size of unauthorizedUris until the final
    // summary.
    var successCount = 0
    var skippedCount = 0
    var emptyUrlCount = 0
    var unwrittenByFormatCount = 0
    var pickerUnresolvedCount = 0
    var otherErrorCount = 0
    val unauthorizedUris = mutableListOf<Uri>()
    // Only the most recent SecurityException is kept, and on API 29 its type decides whether any
    // request can be made.
    var lastSecurityError: SecurityException? = null

    photos.forEachIndexed { index, photo ->
        try {
            Log.d("ViewModel", "📝 [performBatchExifWrite] Photo[${index}] id=${photo.id}, url='${photo.url}', fileName='${photo.fileName}'")

            // An empty URL skips the photo before MspHelper is called; return@forEachIndexed moves
            // on to the next photo.
            if (photo.url.isEmpty()) {
                Log.w("ViewModel", "⚠️ [performBatchExifWrite] Photo[${index}] url is empty, skipping")
                skippedCount++
                emptyUrlCount++
                return@forEachIndexed
            }

            val uri = Uri.parse(photo.url)
            Log.d("ViewModel", "📝 [performBatchExifWrite] Photo[${index}] Parsed URI: $uri")

            val resolvedUri = MspHelper.resolveUri(context, uri)
            Log.d("ViewModel", "📝 [performBatchExifWrite] Photo[${index}] Resolved URI: $resolvedUri")

            val photoDate = FilmRollViewModel.parsePhotoDate(photo, filmRoll)
            // The photo's shootingLocation wins; the roll's location is converted only when the
            // photo has none, and both may be null.
            val location = photo.shootingLocation ?: filmRoll.location?.toLocationInfo()

            val success = ExifWriter.writeExifToUri(
                context,
                resolvedUri,
                photoDate,
                location,
                null,
                false,
                resolved.first,
                resolved.second
            )

            // A false return means the file was not written without any exception, and it is
            // counted as a format skip.
            if (success) {
                successCount++
                Log.d("ViewModel", "✅ [performBatchExifWrite] Photo[${index}] EXIF written successfully")
            } else {
                skippedCount++
                unwrittenByFormatCount++
                Log.w("ViewModel", "⚠️ [performBatchExifWrite] Photo[${index}] EXIF not written (unsupported format or skipped)")
            }
        } catch (e: SecurityException) {
            Log.e("ViewModel", "⚠️ [performBatchExifWrite] Photo[${index}] Security Error for ${photo.url}", e)
            // The URL is parsed and resolved again because the try block's values are out of scope
            // here; the resolved URI is what the write request receives.
            val uri = Uri.parse(photo.url)
            val resolvedUri = MspHelper.resolveUri(context, uri)
            unauthorizedUris.add(resolvedUri)
            lastSecurityError = e
        } catch (e: IOException) {
            Log.e("ViewModel", "⚠️ [performBatchExifWrite] Photo[${index}] IO Error for ${photo.url}", e)
            val uri = Uri.parse(photo.url)
            val resolvedUri = MspHelper.resolveUri(context, uri)

            // Counted as an unresolved picker URI only when the URL contains "picker" and
            // MspHelper returned it unchanged; a picker URL that resolved to a different URI falls
            // to the other-error branch.
            if (Uri.parse(photo.url).toString().contains("picker") && resolvedUri.toString() == photo.url) {
                skippedCount++
                pickerUnresolvedCount++
                Log.e("ViewModel", "❌ [performBatchExifWrite] Photo[${index}] Cannot resolve picker URI: ${photo.url}")
            } else {
                // Any other IO failure is recorded as an error and is not sent for permission.
                skippedCount++
                otherErrorCount++
                Log.e("ViewModel", "❌ [performBatchExifWrite] Photo[${index}] Failed to write EXIF: $resolvedUri")
            }
        } catch (e: Exception) {
            // Catches any failure that is neither a security nor an IO error, counting it as an
            // other error.
            skippedCount++
            otherErrorCount++
            Log.e("ViewModel", "❌ [performBatchExifWrite] Photo[${index}] Failed to write EXIF", e)
            e.printStackTrace()
        }
    }

    // The request path is taken whenever at least one photo hit a SecurityException, however many
    // others succeeded.
    if (unauthorizedUris.isNotEmpty()) {
        try {
            val pendingIntent = when {
                Build.VERSION.SDK_INT >= 30 -> {
                    // On API 30 and up one MediaStore write request covers every collected URI at
                    // once.
                    MediaStore.createWriteRequest(context.contentResolver, unauthorizedUris).intentSender
                }
                // On API 29 the request comes only from a RecoverableSecurityException.
                Build.VERSION.SDK_INT >= 29 -> {
                    // The intent comes from the last caught exception, whatever URI that exception
                    // was raised for.
                    if (lastSecurityError is RecoverableSecurityException) {
                        (lastSecurityError as RecoverableSecurityException).userAction.actionIntent.intentSender
                    } else {
                        null
                    }
                }
                else -> null
            }

            if (pendingIntent != null) {
                // Set before the emit so the callback is in place when the request is handled; it
                // relaunches this function over all photos, not only the unauthorized ones.
                viewModel.onCompleteCallback = {
                    viewModel.viewModelScope.launch { exifBatchWriteCoroutine(viewModel, filmRoll, photos, context, uiHolder) }
                }
                viewModel.pendingWriteResult.emit(pendingIntent)
                // Here skippedCount leaves out the unauthorized URIs, whose count is passed
                // separately.
                Toast.makeText(_uiHolder.activity, CollectionFilter.formatPartialSummary(successCount, skippedCount, unauthorizedUris.size), Toast.LENGTH_LONG).show()
            } else {
                // With no intent, as on API 28 and below or API 29 with a plain SecurityException,
                // the unauthorized URIs are added to skippedCount and also passed as their own
                // count.
                skippedCount += unauthorizedUris.size
                val summary = CollectionFilter.formatSummary(successCount, skippedCount, emptyUrlCount, unwrittenByFormatCount, pickerUnresolvedCount, unauthorizedUris.size, otherErrorCount)
                Toast.makeText(_uiHolder.activity, summary, Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            // If building or emitting the request throws, the summary is the same as when no
            // intent is available.
            Log.e("ViewModel", "Error creating write request", e)
            skippedCount += unauthorizedUris.size
            val summary = CollectionFilter.formatSummary(successCount, skippedCount, emptyUrlCount, unwrittenByFormatCount, pickerUnresolvedCount, unauthorizedUris.size, otherErrorCount)
            Toast.makeText(_uiHolder.activity, summary, Toast.LENGTH_LONG).show()
        }
    } else {
        // No photo hit a SecurityException, so zero is passed for the unauthorized count.
        val summary = CollectionFilter.formatSummary(successCount, skippedCount, emptyUrlCount, unwrittenByFormatCount, pickerUnresolvedCount, 0, otherErrorCount)
        Toast.makeText(_uiHolder.activity, summary, Toast.LENGTH_LONG).show()
    }
}
