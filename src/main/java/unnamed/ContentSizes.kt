package unnamed

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns

/** Byte sizes of content Uris. */
object ContentSizes {
    /** The size the provider reports, or 0 when it is unknown. */
    fun sizeOf(resolver: ContentResolver, uri: Uri): Long {
        resolver.openFileDescriptor(uri, "r")?.use { pfd ->
            if (pfd.statSize >= 0L) return pfd.statSize
        }
        resolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst() && !cursor.isNull(0)) return cursor.getLong(0).coerceAtLeast(0L)
        }
        return 0L
    }
}
