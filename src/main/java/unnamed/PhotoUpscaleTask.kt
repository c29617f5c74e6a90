/*
 * Downloads a photo's full-size original from a WebDAV server into app-private storage, writes
 * EXIF data taken from its film roll, and then points the photo's url at the local file. The
 * remote path comes from the Base64-encoded third segment of the asset id. Progress, success and
 * failure are all reported through the shared view model. Each failure type is logged with its own
 * hint and passed to markUpgradeFailed. Once the try block is entered, the finally block clears
 * the view model's per-photo entries and progress state, whatever the outcome.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.util.Base64
import android.util.Log
import com.selrotec.data.model.Photo
import kotlinx.coroutines.flow.first
import java.io.File
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Holds the inputs for one upgrade. highResMode chooses the gating, the progress reporting and the
 * cleanup call, and replaceExisting is read only in that mode.
 */
internal class PhotoUpscaleTask(
    private val highResMode: Boolean,
    private val viewModel: FilmRollViewModel,
    private val rollId: String,
    private val photo: Photo,
    private val assetId: String,
    private val context: Context,
    private val replaceExisting: Boolean
) {

    suspend fun run() {
        // Stays false unless something below sets it, so a lambda that never runs stops the task.
        var proceed = false
        if (highResMode) {
            // The lambda hands back the current photo unchanged and only copies replaceExisting
            // into proceed, so the roll itself is not modified here.
            viewModel.updatePhotoInRoll(rollId, photo.id) { current ->
                proceed = replaceExisting
                current
            }
        } else {
            proceed = true
        }
        // This return comes before the try, so the finally cleanup does not run for a skipped
        // task.
        if (!proceed) return

        if (highResMode) {
            viewModel.setUpgradeProgress(photo.id, 0f)
        } else {
            viewModel.markUpgradeStarted(photo.id)
        }

        try {
            // Only the third segment is used, and any later segments are ignored; fewer than three
            // segments ends in the IllegalArgumentException further down.
            val parts = assetId.split(":")
            if (parts.size >= 3) {
                // The third segment of the asset id holds the Base64-encoded remote path.
                val encodedName = parts[2]
                // A decode failure is rethrown as IllegalArgumentException, which the generic
                // Exception handler below logs and reports as a failed upgrade.
                val filename = try {
                    Base64.decode(encodedName, Base64.NO_WRAP).toString(Charsets.UTF_8)
                } catch (e: Exception) {
                    throw IllegalArgumentException("Invalid path encoding: ${e.message}")
                }
                Log.d(
                    "ViewModel",
                    "⬇️ WebDAV 开始下载原图: ${photo.fileName} remote=$filename"
                )

                val destinationDir = context.filesDir
                // The extension is lowercased, so "IMG_01.JPG" gives "jpg". A name with no dot
                // gives "", and the file is then saved without a suffix.
                val extension = photo.fileName.substringAfterLast(".", "").lowercase()
                // hashCode can be negative, so a hash of -123 becomes "n123". The same photo id
                // and fileName always give the same name, so a repeat run writes over the earlier
                // file.
                val hash = photo.fileName.hashCode().toString().replace("-", "n")
                val downloadName = if (extension.isEmpty()) {
                    "${photo.id}_$hash"
                } else {
                    "${photo.id}_$hash.$extension"
                }
                val destinationFile = File(destinationDir, "webdav_$downloadName")
                if (!destinationFile.parentFile?.exists().let { exists -> exists == true }) {
                    destinationFile.parentFile?.mkdirs()
                }

                var lastProgressUpdate = System.currentTimeMillis()
                viewModel.webDavService.downloadFile(filename, destinationFile) { downloaded, total, _, _ ->
                    lastProgressUpdate = System.currentTimeMillis()
                    // The fraction is reported only when the total size is known; for example, 512
                    // of 2048 bytes reports 0.25.
                    if (total > 0) {
                        viewModel.setUpgradeProgress(photo.id, downloaded.toFloat() / total)
                    }
                }

                // A missing or zero-length file counts as a failure even if downloadFile returned
                // normally.
                if (!destinationFile.exists() || destinationFile.length() == 0L) {
                    throw IOException("Downloaded file is empty: $filename")
                }

                Log.d(
                    "ViewModel",
                    "✅ WebDAV 原图下载完成: ${photo.fileName} size=${destinationFile.length()}"
                )

                // Takes one snapshot of the rolls flow. If the roll is not found, EXIF writing is
                // skipped but the photo url is still updated.
                val roll = viewModel.filmRepository.getAllFilmRolls().first().firstOrNull { it.id == rollId }
                if (roll != null) {
                    // If fetching camera models fails, an empty list is used so EXIF can still be
                    // written.
                    val cameraModels = viewModel.filmRepository.fetchCameraModels(false)
                        .getOrElse { emptyList() }
                    val cameraModel = FilmRollViewModel.findCameraModel(roll, cameraModels)
                    val (cameraBrand, cameraModelName) = ExifWriter.resolveBrandAndModel(
                        cameraModel,
                        roll.cameraModel,
                        viewModel.findCameraModelName(cameraModel)
                    )
                    val captureDate = FilmRollViewModel.resolveCaptureDate(photo, roll)
                    // The photo's own shooting location wins over the roll's location.
                    val location = photo.shootingLocation ?: roll.location?.toLocationInfo()
                    try {
                        ExifWriter.writeExifToUri(
                            context,
                            Uri.fromFile(destinationFile),
                            captureDate,
                            location,
                            null,
                            false,
                            cameraBrand,
                            cameraModelName
                        )
                        Log.d("ViewModel", "✅ WebDAV EXIF 嵌入完成: ${photo.fileName}")
                    } catch (e: Exception) {
                        Log.w("ViewModel", "WebDAV EXIF 嵌入失败，继续使用原文件", e)
                    }
                }

                // The timestamp query parameter makes the stored URI string different on every
                // run, even though the file path stays the same.
                val resolvedUri = Uri.fromFile(destinationFile).buildUpon()
                    .appendQueryParameter("t", System.currentTimeMillis().toString())
                    .build()
                    .toString()
                viewModel.updatePhotoInRoll(rollId, photo.id) { current ->
                    current.copy(url = resolvedUri)
                }
                Log.d("ViewModel", "✨ WebDAV 照片高分辨率升级完成: ${photo.id}")
            } else {
                // Thrown inside the try, so it reaches the generic Exception handler.
                throw IllegalArgumentException("Invalid WebDAV assetId format")
            }
        } catch (e: SocketTimeoutException) {
            val message = e.message
            // The hint depends only on whether the exception message contains "connect"; a null
            // message selects the second hint.
            val hint = if (message != null && message.contains("connect")) {
                "连接超时：请确保设备与 NAS 在同一网络，或使用 VPN/公网访问"
            } else {
                "下载超时：请检查网络连接"
            }
            Log.e("ViewModel", "WebDAV 高分辨率升级超时: ${photo.id} - $hint", e)
            AppLogger.log(
                LogLevel.ERROR,
                "⏰ WebDAV 升级超时 ${photo.fileName}",
                "error=${e.message}\n提示：请确保设备与 NAS 在同一网络"
            )
            // Every handler reports the failure with highResMode, so the view model can tell which
            // mode failed.
            viewModel.markUpgradeFailed(rollId, photo.id, highResMode)
        } catch (e: UnknownHostException) {
            Log.e("ViewModel", "WebDAV 高分辨率升级失败（无法解析主机）: ${photo.id}", e)
            AppLogger.log(
                LogLevel.ERROR,
                "❌ WebDAV 升级失败 ${photo.fileName}",
                "无法解析主机地址，请检查 WebDAV 配置"
            )
            viewModel.markUpgradeFailed(rollId, photo.id, highResMode)
        } catch (e: ConnectException) {
            Log.e("ViewModel", "WebDAV 高分辨率升级失败（连接被拒绝）: ${photo.id}", e)
            AppLogger.log(
                LogLevel.ERROR,
                "❌ WebDAV 升级失败 ${photo.fileName}",
                "连接被拒绝：请确保 NAS 可访问且端口正确"
            )
            viewModel.markUpgradeFailed(rollId, photo.id, highResMode)
        } catch (e: Exception) {
            Log.e("ViewModel", "WebDAV 高分辨率升级失败: ${photo.id}", e)
            AppLogger.log(
                LogLevel.ERROR,
                "❌ WebDAV 升级失败 ${photo.fileName}",
                "error=${e::class.simpleName}: ${e.message}"
            )
            viewModel.markUpgradeFailed(rollId, photo.id, highResMode)
        } finally {
            // Runs after success or after any handled failure. High-res tasks discard the photo's
            // state, while other tasks clear their upload progress.
            viewModel.entries.remove(photo.id)
            if (highResMode) viewModel.discardPhoto(photo.id) else viewModel.clearUploadProgress(photo.id)
        }
    }
}
