package unnamed

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Base64
import com.selrotec.data.model.Photo
import com.selrotec.data.model.parseBaiduFsidFromAssetIdentifier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.io.File
import java.io.IOException

/*
 * How a photo reaches the system album (Pictures/Selrotec): from a local file, a web url, its
 * Baidu or WebDAV source, or its rendered preview. A photo the user turned is saved turned.
 */

/** The name of a saved preview: the photo's name as a JPEG. */
fun FilmRollViewModel.savePhotoFileName(photo: Photo): String =
    photo.fileName.substringBeforeLast('.').ifBlank { photo.id } + ".jpg"

/** The non-empty local file behind a file url or path, else null. */
fun FilmRollViewModel.localFileFor(url: String): File? = PhotoShareHelper.toLocalFile(url)

/** The cached detail-size rendering of the photo, when there is one. */
fun FilmRollViewModel.resolvePreviewFile(photo: Photo, rollId: String): File? =
    ImageCache.findCachedFile(context, photo.id, ImageSize.DETAIL_2048)

/** Copies [file] into the album as [fileName], turned by the photo's rotation. */
suspend fun FilmRollViewModel.saveFileToAlbum(context: Context, photo: Photo, file: File, fileName: String): Uri =
    insertIntoAlbum(context, file, photo.rotation, fileName)

/** Downloads [url] and saves it; null when the download fails. */
suspend fun FilmRollViewModel.saveUrlToAlbum(context: Context, rotation: Int, url: String, photoId: String, fileName: String): Uri? {
    val file = downloadForAlbum(url, photoId) ?: return null
    return try {
        insertIntoAlbum(context, file, rotation, fileName)
    } finally {
        file.delete()
    }
}

/** Downloads a Baidu file's thumbnail with the netdisk's thumbnail links and download link, as the import does. */
suspend fun FilmRollViewModel.downloadBaiduThumbnail(context: Context, fsid: Long, fileName: String): File? {
    val meta = baiduNetdiskService.fetchImageDetails(listOf(fsid)).firstOrNull()
    val thumbs = meta?.thumbs.orEmpty().let { listOfNotNull(it["url3"], it["url2"], it["url1"]) }
    return baiduNetdiskService.downloadThumbnailToInternalStorage(context, fsid, meta?.dlink, thumbs, fileName)
}

/** Saves a Baidu photo: its preview thumbnail when [preferPreview], else its source file. */
suspend fun FilmRollViewModel.saveBaiduAssetToAlbum(
    context: Context,
    photo: Photo,
    assetIdentifier: String,
    preferPreview: Boolean,
    fileName: String,
): Uri {
    val fsid = parseBaiduFsidFromAssetIdentifier(assetIdentifier) ?: throw IOException("Invalid Baidu asset: $assetIdentifier")
    val file = if (preferPreview) {
        downloadBaiduThumbnail(context, fsid, photo.fileName)
    } else {
        baiduNetdiskService.downloadSourceFileToInternalStorage(context, fsid, photo.fileName.substringAfterLast('.', "jpg")) {}
    } ?: throw IOException("Baidu download failed: $fsid")
    return insertIntoAlbum(context, file, photo.rotation, fileName)
}

/**
 * Saves any other photo from where it lives: a WebDAV asset from the server, else the photo's own
 * local file, picked content or web url.
 */
suspend fun FilmRollViewModel.saveAssetToAlbum(
    context: Context,
    photo: Photo,
    assetIdentifier: String,
    preferPreview: Boolean,
    fileName: String,
): Uri {
    if (assetIdentifier.startsWith("webdav:")) {
        val encoded = assetIdentifier.split(":").getOrNull(2) ?: throw IOException("Invalid WebDAV asset")
        val remotePath = Base64.decode(encoded, Base64.NO_WRAP).toString(Charsets.UTF_8)
        val file = File(context.cacheDir, "album_${photo.id}")
        try {
            webDavService.downloadFile(remotePath, file)
            return insertIntoAlbum(context, file, photo.rotation, fileName)
        } finally {
            file.delete()
        }
    }
    val url = photo.url.trim()
    localFileFor(url)?.let { return insertIntoAlbum(context, it, photo.rotation, fileName) }
    if (url.startsWith("content://")) {
        val file = File(context.cacheDir, "album_${photo.id}")
        try {
            withContext(Dispatchers.IO) {
                context.contentResolver.openInputStream(Uri.parse(url))?.use { input -> file.outputStream().use { input.copyTo(it) } }
                    ?: throw IOException("Cannot read $url")
            }
            return insertIntoAlbum(context, file, photo.rotation, fileName)
        } finally {
            file.delete()
        }
    }
    if (url.startsWith("http://") || url.startsWith("https://")) {
        return saveUrlToAlbum(context, photo.rotation, url, photo.id, fileName) ?: throw IOException("Download failed: $url")
    }
    throw IOException("No source to save for photo ${photo.id}")
}

/** Sends the diagnostic log after a failed album save. */
suspend fun FilmRollViewModel.reportSaveFailure() = coroutineScope { UploadLogsLambda(this@reportSaveFailure).invoke(this) }

private suspend fun FilmRollViewModel.downloadForAlbum(url: String, photoId: String): File? = withContext(Dispatchers.IO) {
    val file = File(context.cacheDir, "album_$photoId")
    runCatching {
        httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            val body = response.body
            if (!response.isSuccessful || body == null) return@runCatching null
            file.outputStream().use { body.byteStream().copyTo(it) }
            file.takeIf { it.length() > 0L }
        }
    }.getOrNull()
}

private suspend fun insertIntoAlbum(context: Context, file: File, rotation: Int, fileName: String): Uri = withContext(Dispatchers.IO) {
    val degrees = ((rotation % 360) + 360) % 360
    val bitmap = if (degrees != 0) BitmapFactory.decodeFile(file.path) else null
    val name = if (bitmap != null) fileName.substringBeforeLast('.').ifBlank { fileName } + ".jpg" else fileName
    val resolver = context.contentResolver
    val values = ContentValues().apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, name)
        put(MediaStore.MediaColumns.MIME_TYPE, if (bitmap != null) "image/jpeg" else SharedUtils.detectFromFile(null, name, file).mimeType ?: "image/jpeg")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/Selrotec")
    }
    val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: throw IOException("MediaStore insert failed")
    try {
        (resolver.openOutputStream(uri) ?: throw IOException("MediaStore write failed")).use { out ->
            if (bitmap != null) {
                val turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degrees.toFloat()) }, true)
                turned.compress(Bitmap.CompressFormat.JPEG, 95, out)
                if (turned !== bitmap) turned.recycle()
                bitmap.recycle()
            } else {
                file.inputStream().use { it.copyTo(out) }
            }
        }
    } catch (e: Exception) {
        resolver.delete(uri, null, null)
        throw e
    }
    uri
}
