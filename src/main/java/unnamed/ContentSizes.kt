/*
 * Finds a content Uri's byte size: it prefers the stat size of the opened file descriptor and
 * falls back to the provider's SIZE column, while a missing file or denied access returns 0
 * without a query.
 */
package unnamed

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import java.io.FileNotFoundException

/** Byte sizes of content Uris. */
object ContentSizes {
    /** The size the provider reports, or 0 when it is unknown. */
    fun sizeOf(resolver: ContentResolver, uri: Uri): Long {
        try {
            resolver.openFileDescriptor(uri, "r")?.use { pfd ->
                if (pfd.statSize >= 0L) return pfd.statSize
            }
        } catch (e: FileNotFoundException) {
            return 0L
        } catch (e: SecurityException) {
            return 0L
        }
        // Reached when no descriptor opened or its stat size was negative; a negative column value
        // clamps to 0.
        resolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst() && !cursor.isNull(0)) return cursor.getLong(0).coerceAtLeast(0L)
        }
        return 0L
    }
}
