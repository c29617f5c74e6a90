/*
 * Applies one update chosen by kind, using the captured timestamp. Kind 2 copies a Photo with that
 * updatedAt. Kinds 0 and 1 always throw. Every other kind resets matching photo_upload_queue rows
 * to 'pending' through a prepared statement on the connection passed in.
 */
package unnamed

import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import com.selrotec.data.model.Photo

// Kind: 0=cursor handle drawing, 1=text field semantics, 2=Photo copy with updatedAt,
// 3=requeue quota-exceeded uploads of cloud-synced rolls, 4=requeue uploads stuck in 'uploading', else=requeue failed uploads
class PhotoQueueUpdate(val updatedAt: Long, val kind: Byte) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = when (kind) {
        0.toByte() -> throw UnsupportedOperationException("library-internal: TextFieldCursorKt.cursor")
        1.toByte() -> throw UnsupportedOperationException("library-internal: CoreTextFieldKt.semantics")
        // The copy keeps every other Photo field unchanged.
        2.toByte() -> (p1 as Photo).copy(updatedAt = updatedAt)
        3.toByte() -> {
            // Only quota_exceeded rows whose film roll has cloud sync enabled are reset, and their
            // retry count and last error are cleared.
            val statement = (p1 as SQLiteConnection).prepare("UPDATE photo_upload_queue SET status = 'pending', retryCount = 0, lastError = NULL, updatedAt = ? WHERE status = 'quota_exceeded' AND filmRollId IN (SELECT id FROM film_rolls WHERE cloudSyncEnabled = 1)")
            // The statement is closed in finally even if binding or stepping throws.
            try {
                statement.bindLong(1, updatedAt)
                statement.step()
            } finally {
                statement.close()
            }
            Unit
        }
        4.toByte() -> {
            // Rows stuck in 'uploading' keep their retryCount and lastError. Only the status and
            // the timestamp change.
            val statement = (p1 as SQLiteConnection).prepare("UPDATE photo_upload_queue SET status = 'pending', updatedAt = ? WHERE status = 'uploading'")
            try {
                statement.bindLong(1, updatedAt)
                statement.step()
            } finally {
                statement.close()
            }
            Unit
        }
        else -> {
            // Failed rows get a fresh retry count and no stored error, so they start over.
            val statement = (p1 as SQLiteConnection).prepare("UPDATE photo_upload_queue SET status = 'pending', retryCount = 0, lastError = NULL, updatedAt = ? WHERE status = 'failed'")
            try {
                statement.bindLong(1, updatedAt)
                statement.step()
            } finally {
                statement.close()
            }
            Unit
        }
    }
}
