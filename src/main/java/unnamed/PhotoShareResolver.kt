package unnamed

import android.content.Context
import android.net.Uri
import com.selrotec.data.model.Photo
import java.io.File
import okhttp3.OkHttpClient

/** The file steps of sharing a photo, as PhotoShareHelper performs them. */
object PhotoShareResolver {
    /** Client for downloading a remote source before it is shared. */
    val httpClient: OkHttpClient get() = PhotoShareHelper.httpClient

    /** [file] when it exists and is not empty, else null. */
    fun existingFile(file: File): File? = PhotoShareHelper.validFile(file)

    /** The non-empty local file a file:// url or absolute path points at, else null. */
    fun localFileFor(url: String): File? = PhotoShareHelper.toLocalFile(url)

    /** A FileProvider Uri for [file]. */
    fun contentUriFor(context: Context, file: File): Uri = PhotoShareHelper.getShareUri(context, file)

    /** [file] under the photo's own file name, linked or copied into the share cache. */
    fun shareCopyOf(context: Context, photo: Photo, file: File): File = PhotoShareHelper.copyForShare(context, photo, file)

    /** The file extension for a download, from the name first and then the Content-Type. */
    fun extensionFor(fileName: String, contentType: String?): String =
        PhotoShareHelper.resolveImageExtension(fileName, contentType)
}
