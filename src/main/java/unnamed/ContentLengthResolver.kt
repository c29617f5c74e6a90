package unnamed

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns

/** The byte size of a content Uri: its SIZE column, else its file descriptor's length; -1 when unknown. */
object ContentLengthResolver {
    fun resolve(resolver: ContentResolver, uri: Uri): Long {
        val fromQuery = runCatching {
            resolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0) else null
            }
        }.getOrNull()
        if (fromQuery != null && fromQuery > 0L) return fromQuery
        return runCatching { resolver.openAssetFileDescriptor(uri, "r")?.use { it.length } }.getOrNull() ?: -1L
    }
}
