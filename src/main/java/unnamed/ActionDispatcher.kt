/*
 * Builds a `Function1` whose behaviour is fixed by the `kind` byte given at construction, with
 * `invoke` switching on that byte. Two branches read cloud proxy backfill task rows from a
 * `DbConnection`: one loads every row as a `CloudProxyBackfillTask`, the other finds the earliest
 * retry time. Other branches format a byte as hex, set offscreen compositing on a graphics layer,
 * return a DTO's `skus`, or return `Unit`. Most of the remaining kinds throw
 * `UnsupportedOperationException`. The only state is the immutable `kind`, so one instance always
 * takes the same branch and calls do not affect each other.
 */
package unnamed

import android.view.View
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.text.TextLayoutResult
import com.selrotec.data.local.entity.CloudProxyBackfillTask
import com.selrotec.data.model.CoverCacheKeyFactory
import com.selrotec.data.model.SkusByScannerDto

/**
 * `kind` is widened with `toInt()`, so a negative byte or any value above 28 reaches the `else`
 * branch and throws; for example kind 29 or -1 throws the `Draggable2DKt.a` exception.
 */
class ActionDispatcher(
    @JvmField val kind: Byte,
) : Function1<Any?, Any?> {
    /**
     * Each branch casts `obj` to the type it needs, so passing the wrong type for a kind fails
     * with `ClassCastException` before any work is done.
     */
    override fun invoke(obj: Any?): Any? =
        when (kind.toInt()) {
            // Kinds 0, 1, 4, 10–12, 15–21 and 23–28 do no work and throw
            // `UnsupportedOperationException` with a fixed message, as does the `else` branch.
            0 ->
                throw UnsupportedOperationException("library-internal: ChipKt.p")

            1 ->
                throw UnsupportedOperationException("library-internal: ClickableTextKt.a")

            2 -> {
                // Kind 2 returns every task with the oldest `createdAt` first; the `finally` below
                // closes the statement whether reading succeeds or throws.
                val statement = (obj as DbConnection).prepare("SELECT * FROM cloud_proxy_backfill_tasks ORDER BY createdAt ASC")
                try {
                    // Column positions are looked up by name once before the loop rather than per
                    // row, so the loop does not depend on the column order in the table.
                    val photoIdIndex = StatementUtil.columnIndexOrThrow(statement, "photoId")
                    val filmRollIdIndex = StatementUtil.columnIndexOrThrow(statement, "filmRollId")
                    val sourceCloudKeyIndex = StatementUtil.columnIndexOrThrow(statement, "sourceCloudKey")
                    val statusIndex = StatementUtil.columnIndexOrThrow(statement, "status")
                    val metadataCandidateIndex = StatementUtil.columnIndexOrThrow(statement, "metadataCandidate")
                    val serverFallbackCandidateIndex = StatementUtil.columnIndexOrThrow(statement, "serverFallbackCandidate")
                    val serverSignalReasonIndex = StatementUtil.columnIndexOrThrow(statement, "serverSignalReason")
                    val sourceContentTypeIndex = StatementUtil.columnIndexOrThrow(statement, "sourceContentType")
                    val sourceFileNameIndex = StatementUtil.columnIndexOrThrow(statement, "sourceFileName")
                    val fingerprintMimeTypeIndex = StatementUtil.columnIndexOrThrow(statement, "fingerprintMimeType")
                    val expectedFileSizeIndex = StatementUtil.columnIndexOrThrow(statement, "expectedFileSize")
                    val attemptCountIndex = StatementUtil.columnIndexOrThrow(statement, "attemptCount")
                    val nextAttemptAtIndex = StatementUtil.columnIndexOrThrow(statement, "nextAttemptAt")
                    val lastErrorTypeIndex = StatementUtil.columnIndexOrThrow(statement, "lastErrorType")
                    val lastErrorMessageIndex = StatementUtil.columnIndexOrThrow(statement, "lastErrorMessage")
                    val downloadedOriginalPathIndex = StatementUtil.columnIndexOrThrow(statement, "downloadedOriginalPath")
                    val generatedProxyPathIndex = StatementUtil.columnIndexOrThrow(statement, "generatedProxyPath")
                    val pendingThumbCloudKeyIndex = StatementUtil.columnIndexOrThrow(statement, "pendingThumbCloudKey")
                    val createdAtIndex = StatementUtil.columnIndexOrThrow(statement, "createdAt")
                    val updatedAtIndex = StatementUtil.columnIndexOrThrow(statement, "updatedAt")
                    val tasks = ArrayList<CloudProxyBackfillTask>()
                    // Each `step()` advances one row and returns false after the last one; an
                    // empty table yields an empty list, not null.
                    while (statement.step()) {
                        val photoId = statement.getText(photoIdIndex)
                        val filmRollId = statement.getText(filmRollIdIndex)
                        val sourceCloudKey = statement.getText(sourceCloudKeyIndex)
                        val status = statement.getText(statusIndex)
                        // Booleans are stored as integers and any value that is nonzero after
                        // `toInt()` reads as true, so 1 or 2 gives true and 0 gives false; the
                        // conversion keeps only the low 32 bits, so 4294967296 gives false.
                        val metadataCandidate = statement.getLong(metadataCandidateIndex).toInt() != 0
                        val serverFallbackCandidate = statement.getLong(serverFallbackCandidateIndex).toInt() != 0
                        // Nullable text columns are checked with `isNull` first, so an SQL NULL
                        // becomes a Kotlin null rather than whatever `getText` would return for
                        // it.
                        val serverSignalReason =
                            if (statement.isNull(serverSignalReasonIndex)) null else statement.getText(serverSignalReasonIndex)
                        val sourceContentType =
                            if (statement.isNull(sourceContentTypeIndex)) null else statement.getText(sourceContentTypeIndex)
                        val sourceFileName =
                            if (statement.isNull(sourceFileNameIndex)) null else statement.getText(sourceFileNameIndex)
                        val fingerprintMimeType =
                            if (statement.isNull(fingerprintMimeTypeIndex)) null else statement.getText(fingerprintMimeTypeIndex)
                        // The size is kept as a boxed `Long?` so a NULL column stays
                        // distinguishable from a real size of 0.
                        val expectedFileSize: Long? =
                            if (statement.isNull(expectedFileSizeIndex)) null else statement.getLong(expectedFileSizeIndex)
                        // `attemptCount`, `nextAttemptAt`, `createdAt` and `updatedAt` are read
                        // without a NULL check, so the code relies on these columns always holding
                        // a value.
                        val attemptCount = statement.getLong(attemptCountIndex).toInt()
                        val nextAttemptAt = statement.getLong(nextAttemptAtIndex)
                        val lastErrorType =
                            if (statement.isNull(lastErrorTypeIndex)) null else statement.getText(lastErrorTypeIndex)
                        val lastErrorMessage =
                            if (statement.isNull(lastErrorMessageIndex)) null else statement.getText(lastErrorMessageIndex)
                        val downloadedOriginalPath =
                            if (statement.isNull(downloadedOriginalPathIndex)) null else statement.getText(downloadedOriginalPathIndex)
                        val generatedProxyPath =
                            if (statement.isNull(generatedProxyPathIndex)) null else statement.getText(generatedProxyPathIndex)
                        val pendingThumbCloudKey =
                            if (statement.isNull(pendingThumbCloudKeyIndex)) null else statement.getText(pendingThumbCloudKeyIndex)
                        val createdAt = statement.getLong(createdAtIndex)
                        val updatedAt = statement.getLong(updatedAtIndex)
                        tasks.add(
                            CloudProxyBackfillTask(
                                photoId,
                                filmRollId,
                                sourceCloudKey,
                                status,
                                metadataCandidate,
                                serverFallbackCandidate,
                                serverSignalReason,
                                sourceContentType,
                                sourceFileName,
                                fingerprintMimeType,
                                expectedFileSize,
                                attemptCount,
                                nextAttemptAt,
                                lastErrorType,
                                lastErrorMessage,
                                downloadedOriginalPath,
                                generatedProxyPath,
                                pendingThumbCloudKey,
                                createdAt,
                                updatedAt,
                            ),
                        )
                    }
                    // The list is the value of the `try` and so of the `when`; the statement is
                    // closed only after the list is complete.
                    tasks
                } finally {
                    statement.close()
                }
            }

            // Kind 3 returns the earliest `nextAttemptAt` among tasks in status
            // `RETRYABLE_FAILURE`, for example 300 when two such tasks have 500 and 300.
            3 -> {
                val statement =
                    (obj as DbConnection).prepare(
                        "SELECT MIN(nextAttemptAt) FROM cloud_proxy_backfill_tasks WHERE status = 'RETRYABLE_FAILURE'",
                    )
                try {
                    // `MIN` over no matching rows still yields one row holding NULL, so the
                    // `isNull` check is what returns null when nothing is retryable; a `step()`
                    // that returns false also gives null.
                    if (statement.step() && !statement.isNull(0)) statement.getLong(0) else null
                } finally {
                    statement.close()
                }
            }

            4 ->
                throw UnsupportedOperationException("library-internal: ComposeInputMethodManager_androidKt.a")

            5 ->
                "%02x".format(obj as Byte)

            // Kinds 6, 7 and 9 ignore `obj` entirely and just return `Unit`.
            6 ->
                Unit

            7 ->
                Unit

            8 -> {
                (obj as GraphicsLayerScope).compositingStrategy = CompositingStrategy.Offscreen
                Unit
            }

            9 ->
                Unit

            10 ->
                throw UnsupportedOperationException("library-internal: CoreTextFieldKt.u")

            11 ->
                throw UnsupportedOperationException("library-internal: CoreTextFieldKt\$CoreTextField\$8\$1\$1\$2.a")

            12 ->
                throw UnsupportedOperationException("library-internal: DispatcherElement cast")

            13 ->
                "%02x".format(obj as Byte)

            14 ->
                "%02x".format(obj as Byte)

            15 ->
                throw UnsupportedOperationException("library-internal: DatePickerKt.a")

            16 ->
                throw UnsupportedOperationException("library-internal: DatePickerKt.k")

            17 ->
                throw UnsupportedOperationException("library-internal: DatePickerKt.y")

            18 ->
                throw UnsupportedOperationException("library-internal: DatePickerKt.d")

            19 ->
                throw UnsupportedOperationException("library-internal: DateRangePickerKt.g")

            20 ->
                throw UnsupportedOperationException("library-internal: DefaultSingleRowTopAppBarOverride.d")

            21 ->
                throw UnsupportedOperationException("library-internal: DefaultTwoRowsTopAppBarOverride.d")

            // Kind 22 returns the `skus` property of the DTO unchanged.
            22 ->
                (obj as SkusByScannerDto).skus

            23 ->
                throw UnsupportedOperationException("library-internal: DragGestureDetectorKt.r")

            24 ->
                throw UnsupportedOperationException("library-internal: DragGestureDetectorKt.q")

            25 ->
                throw UnsupportedOperationException("library-internal: DragGestureDetectorKt.g")

            26 ->
                throw UnsupportedOperationException("library-internal: DragGestureDetectorKt.j")

            27 ->
                throw UnsupportedOperationException("library-internal: DragGestureDetectorKt.m")

            28 ->
                throw UnsupportedOperationException("library-internal: Draggable2DElement.a")

            else ->
                throw UnsupportedOperationException("library-internal: Draggable2DKt.a")
        }
}
