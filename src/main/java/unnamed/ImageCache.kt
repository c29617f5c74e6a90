/*
 * Keeps downloaded images as files in an oss_images folder under the app cache directory, one file
 * per uuid, size tag and extension. downloadToCache fetches a URL with OkHttp into a uniquely
 * named temp file, checks its length and content, and picks the extension from the detected
 * format. It then moves the file into place under a per-key lock held in inFlight. findCachedFile
 * looks files up again and drops corrupt ones, isValidImage and maxDimension judge content from
 * file headers, and each successful write ends with trimCache bounding the folder's total size.
 */
package unnamed

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Log
import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.ConcurrentHashMap
import okhttp3.OkHttpClient
import okhttp3.Request

object ImageCache {

    private const val TAG = "OssImageCache"

    /**
     * Byte limit handed to FileCacheTrimmer.trimDirectory after each successful cache write.
     */
    private const val MAX_CACHE_SIZE = 1073741824L

    // One lock object per "uuid:size:ext" while a download is being moved into place.
    val inFlight = ConcurrentHashMap<String, Any>()

    /**
     * Extensions an ORIGINAL may be stored under; lookups and deletes of originals walk this list
     * in this order.
     */
    val allExtensions = listOf("jpg", "png", "bmp", "webp", "gif", "tiff", "tif", "heic", "avif")

    /**
     * Extensions used for every non-ORIGINAL size; findCachedFile returns the first valid hit in
     * this order, so webp is preferred over jpg and png.
     */
    val derivedExtensions = listOf("webp", "jpg", "png")

    /**
     * Builds the path as <uuid>_<tag>.<ext>; mkdirs runs on every call so callers can write to the
     * result directly, but the file itself is not created.
     */
    fun cacheFile(context: Context, uuid: String, size: ImageSize, ext: String): File {
        val dir = File(context.cacheDir, "oss_images").also { it.mkdirs() }
        return File(dir, "${uuid}_${size.tag}.$ext")
    }

    fun deleteAllSizes(context: Context, uuid: String) {
        for (size in ImageSize.values()) {
            // Originals can carry any extension in allExtensions and derived sizes only the three
            // in derivedExtensions, so only those names are probed.
            val exts = if (size == ImageSize.ORIGINAL) allExtensions else derivedExtensions
            for (ext in exts) {
                val f = cacheFile(context, uuid, size, ext)
                if (f.exists()) {
                    f.delete()
                    DebugLog.debug("Deleted cache: ", f.name, TAG)
                }
            }
        }
    }

    /**
     * Removes only the DETAIL_2048 copies in each derived extension, leaving the original and the
     * other sizes in place.
     */
    fun deleteDetailCache(context: Context, uuid: String) {
        val size = ImageSize.DETAIL_2048
        for (ext in derivedExtensions) {
            val f = cacheFile(context, uuid, size, ext)
            if (f.exists()) {
                f.delete()
                DebugLog.debug("Deleted cache: ", f.name, TAG)
            }
        }
    }

    fun downloadToCache(
        client: OkHttpClient,
        url: String,
        context: Context,
        uuid: String,
        size: ImageSize,
    ): File? {
        // Nothing is downloaded when FileCacheTrimmer reports too little free storage, and the
        // caller gets null as for any other failure.
        if (!FileCacheTrimmer.hasFreeStorage(context)) {
            Log.w(TAG, "Skip OSS cache write: free disk < 524288000")
            return null
        }
        var tempFile: File? = null
        try {
            val request = Request.Builder().url(url).build()
            val response = client.newCall(request).execute()
            if (!response.isSuccessful) {
                val statusCode = response.code
                val errorBody =
                    try {
                        // Up to 500 characters of the error body are read only for logging; a
                        // failure while reading it is ignored so the HTTP error still ends in
                        // null.
                        response.body?.string()?.take(500)
                    } catch (_: Exception) {
                        null
                    }
                response.close()
                Log.w(TAG, "Download failed HTTP $statusCode: ${url.take(120)}")
                if (!errorBody.isNullOrBlank()) Log.w(TAG, "  OSS error body: $errorBody")
                return null
            }

            val contentType = response.header("Content-Type")
            val cacheDirectory = File(context.cacheDir, "oss_images").also { it.mkdirs() }
            // The leading dot, thread id and nanoTime give each download its own temp file, so two
            // threads fetching the same uuid and size never write into one file.
            tempFile =
                File(
                    cacheDirectory,
                    ".${uuid}_${size.tag}.${Thread.currentThread().id}.${System.nanoTime()}.tmp",
                )
            val responseBody = response.body
            // contentLength is -1 when the server gives no length, which skips the completeness
            // check below. With a null body no temp file is written, and isValidImage then fails
            // on the missing file.
            val expectedLength = responseBody?.contentLength() ?: -1L
            responseBody?.byteStream()?.use { inputStream ->
                tempFile.outputStream().use { outputStream -> inputStream.copyTo(outputStream) }
            }
            response.close()
            // Example: a declared length of 1000 with 800 bytes on disk means a truncated
            // transfer, so the partial file is deleted and null returned.
            if (expectedLength > 0 && tempFile.length() != expectedLength) {
                Log.w(
                    TAG,
                    "Incomplete download for $uuid/${size.tag}: expected=$expectedLength actual=${tempFile.length()}",
                )
                tempFile.delete()
                return null
            }
            if (!isValidImage(tempFile)) {
                Log.w(
                    TAG,
                    "Downloaded file is not a valid image for $uuid/${size.tag} (${tempFile.length()} bytes)",
                )
                tempFile.delete()
                return null
            }

            // The extension is chosen from the Content-Type header, the URL and the file bytes
            // together, and an unknown format is rejected rather than stored under a guessed name;
            // the return inside run leaves downloadToCache.
            val ext = SharedUtils.detectFromFile(contentType, url, tempFile).extension
                ?: run {
                    Log.w(TAG, "Unknown original image format for $uuid/${size.tag}")
                    tempFile.delete()
                    return null
                }

            val destFile = cacheFile(context, uuid, size, ext)
            // The original may be stored under another extension; drop those copies.
            if (size == ImageSize.ORIGINAL) {
                allExtensions
                    .asSequence()
                    .filter { it != ext }
                    .map { cacheFile(context, uuid, size, it) }
                    .filter { it.exists() }
                    .forEach { it.delete() }
            }

            // The key includes the extension, so only writers of exactly the same destination file
            // are serialised.
            val lockKey = "$uuid:${size.tag}:$ext"
            var lock = inFlight.computeIfAbsent(lockKey) { Any() }
            var done = false
            while (!done) {
                synchronized(lock) {
                    // A thread that finished may already have removed this lock from the map; if
                    // the map no longer holds this object, the current one is fetched or created
                    // and the loop retries, so at most one thread per key runs the replace step at
                    // a time.
                    if (inFlight[lockKey] !== lock) {
                        lock = inFlight.computeIfAbsent(lockKey) { Any() }
                    } else {
                        // ORIGINAL skips both dimension reads; with both left at -1, a new
                        // original always replaces the cached one.
                        val downloadedDimension = if (size == ImageSize.ORIGINAL) -1 else maxDimension(tempFile)
                        val existingDimension =
                            if (size == ImageSize.ORIGINAL || !destFile.isFile || !isValidImage(destFile)) {
                                -1
                            } else {
                                maxDimension(destFile)
                            }
                        // A derived size that is already cached at least as large is kept.
                        if (size != ImageSize.ORIGINAL && existingDimension > 0 && existingDimension >= downloadedDimension) {
                            // Example: a cached file of 2048 px against a download of 1024 px
                            // keeps the cached file and discards the temp file, and destFile is
                            // still returned.
                            tempFile.delete()
                        } else {
                            // The old file is removed first because File.renameTo is not
                            // guaranteed to replace an existing target; if the rename still fails,
                            // a copy with overwrite is used instead.
                            if (destFile.exists()) destFile.delete()
                            if (!tempFile.renameTo(destFile)) {
                                tempFile.copyTo(destFile, overwrite = true)
                                tempFile.delete()
                            }
                        }
                        // The two-argument remove drops the entry only while it is still this
                        // object, and waiting threads then see the mismatch and take a fresh lock.
                        inFlight.remove(lockKey, lock)
                        done = true
                    }
                }
            }
            Log.d(TAG, "Cached ${size.tag}.$ext for $uuid (${destFile.length() / 1024}KB)")

            // Trimming runs after every successful return, including when the existing derived
            // file was kept.
            trimCache(context)
            return destFile
        } catch (e: Exception) {
            // Any exception from the network call, the copy or the move discards the temp file, so
            // no partial download is left behind.
            tempFile?.delete()
            Log.w(TAG, "Cache save failed for $uuid/${size.tag}: ${e.message}")
            return null
        }
    }

    fun findCachedFile(context: Context, uuid: String, size: ImageSize): File? {
        // A cached ORIGINAL with a jpg name is checked against its real format first: if the bytes
        // say otherwise it is renamed to the detected extension, or deleted when a file under that
        // name already exists.
        if (size == ImageSize.ORIGINAL) {
            val legacyFile = cacheFile(context, uuid, ImageSize.ORIGINAL, "jpg")
            if (legacyFile.exists()) {
                val migratedExtension =
                    SharedUtils.detectFromFile(null, legacyFile.name, legacyFile).extension
                if (migratedExtension != null && migratedExtension != "jpg") {
                    val migratedFile = cacheFile(context, uuid, ImageSize.ORIGINAL, migratedExtension)
                    if (migratedFile.exists()) {
                        legacyFile.delete()
                    } else if (legacyFile.renameTo(migratedFile)) {
                        Log.i(TAG, "Migrated original cache: ${legacyFile.name} → ${migratedFile.name}")
                    }
                }
            }
        }

        val exts = if (size == ImageSize.ORIGINAL) allExtensions else derivedExtensions
        for (ext in exts) {
            val f = cacheFile(context, uuid, size, ext)
            // Zero-length files are skipped without being deleted, while a non-empty file that
            // fails isValidImage is deleted and the search moves on to the next extension.
            if (f.exists() && f.length() != 0L) {
                if (!isValidImage(f)) {
                    f.delete()
                    DebugLog.warn("Deleted corrupt cache: ", f.name, TAG)
                    continue
                }
                return f
            }
        }
        return null
    }

    /**
     * Returns the larger side in pixels from a bounds-only decode, or -1 when BitmapFactory cannot
     * read the header, since it then leaves outWidth and outHeight at -1.
     */
    fun maxDimension(file: File): Int {
        // A TIFF header (II*\0 / MM\0*) counts as the largest possible size.
        val isTiff =
            runCatching {
                    RandomAccessFile(file, "r").use { raf ->
                        if (raf.length() < 4) return@use false
                        val b0 = raf.read()
                        val b1 = raf.read()
                        val b2 = raf.read()
                        val b3 = raf.read()
                        (b0 == 0x49 && b1 == 0x49 && (b2 == 0x2A || b2 == 0x2B) && b3 == 0x00) ||
                            (b0 == 0x4D && b1 == 0x4D && b2 == 0x00 && (b3 == 0x2A || b3 == 0x2B))
                    }
                }
                .getOrDefault(false)
        // With Int.MAX_VALUE, a TIFF wins the size comparison in downloadToCache on either side: a
        // downloaded TIFF always replaces, and a cached TIFF is always kept.
        if (isTiff) return Int.MAX_VALUE

        return runCatching {
                val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(file.absolutePath, options)
                maxOf(options.outWidth, options.outHeight)
            }
            .getOrDefault(-1)
    }

    /**
     * Missing or empty files fail at once. A recognised TIFF or BigTIFF signature passes only at
     * 1024 bytes or more, any other recognised signature passes without decoding, and an
     * unrecognised file passes only if BitmapFactory reports a positive width and height.
     */
    fun isValidImage(file: File): Boolean {
        if (!file.exists() || file.length() == 0L) return false

        val formatRecognizedBySignature =
            if (file.length() >= 4) {
                runCatching {
                        // Only the first 64 bytes are read to recognize the format.
                        val head = ByteArray(64)
                        // A single read may return fewer than 64 bytes; detection runs only when
                        // at least 3 came back, and any read error leaves the format unrecognised.
                        val bytesRead = file.inputStream().use { it.read(head) }
                        if (bytesRead >= 3) {
                            SharedUtils.detectFormat(bytesRead, head)
                        } else {
                            null
                        }
                    }
                    .getOrNull()
            } else {
                null
            }
        if (
            formatRecognizedBySignature == ImageFormat.TIFF ||
                formatRecognizedBySignature == ImageFormat.BIG_TIFF
        ) {
            return file.length() >= 1024
        }

        if (formatRecognizedBySignature == null) {
            val bounds =
                runCatching {
                        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                        BitmapFactory.decodeFile(file.absolutePath, options)
                        options
                    }
                    .getOrElse { return false }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return false
        }

        return true
    }

    /**
     * Hands the whole oss_images folder to FileCacheTrimmer with MAX_CACHE_SIZE as its limit.
     */
    fun trimCache(context: Context) {
        FileCacheTrimmer.trimDirectory(
            File(context.cacheDir, "oss_images"),
            MAX_CACHE_SIZE,
            TAG,
        )
    }
}
