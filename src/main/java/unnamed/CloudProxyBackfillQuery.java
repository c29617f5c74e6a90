/*
 * Runs one of two database operations picked by switching_field, binding the captured $now and
 * $limit as statement parameters. Value 0 loads cloud proxy backfill tasks that are pending or
 * retryable and due by $now, oldest first and capped at $limit rows, mapping each row to a
 * CloudProxyBackfillTask. Value 1 returns failed photo_upload_queue rows to pending when their
 * retryCount is below $limit, stamping updatedAt with $now. Any other value throws. Both cases
 * close the prepared cursor before returning or rethrowing.
 */
package unnamed;

import androidx.compose.material3.ProgressIndicatorKt;
import androidx.compose.ui.graphics.drawscope.DrawScope;

import com.selrotec.data.local.entity.CloudProxyBackfillTask;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CloudProxyBackfillQuery implements Function1 {
    /**
     * In case 0 the row cap for LIMIT; in case 1 the exclusive retryCount bound, so rows at or
     * above it stay failed.
     */
    public final int $limit;
    /**
     * Bound as the first parameter: the due cutoff for nextAttemptAt in case 0, the new updatedAt
     * value in case 1.
     */
    public final long $now;
    public final byte switching_field;

    public CloudProxyBackfillQuery(long j, int i, byte b) {
        this.switching_field = b;
        this.$now = j;
        this.$limit = i;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.switching_field) {
            case 0: {
                // obj must be a DatabaseConnection; any other type fails this cast with
                // ClassCastException.
                DatabaseConnection database = (DatabaseConnection) obj;
                // A row is due only when nextAttemptAt is at or before $now; ordering by createdAt
                // means that with $limit 10 and 25 due rows, the 10 earliest-created are returned.
                DbCursor st = database.prepare("SELECT * FROM cloud_proxy_backfill_tasks WHERE status IN ('PENDING', 'RETRYABLE_FAILURE') AND nextAttemptAt <= ? ORDER BY createdAt ASC LIMIT ?");
                ArrayList tasks;
                try {
                    st.bindLong(1, this.$now);
                    st.bindLong(2, this.$limit);
                    // Indexes are resolved by name once before stepping, so a missing column
                    // throws before any row is read and the loop reads by index only.
                    int photoIdIndex = SqlStatementUtil.getColumnIndexOrThrow(st, "photoId");
                    int filmRollIdIndex = SqlStatementUtil.getColumnIndexOrThrow(st, "filmRollId");
                    int sourceCloudKeyIndex = SqlStatementUtil.getColumnIndexOrThrow(st, "sourceCloudKey");
                    int statusIndex = SqlStatementUtil.getColumnIndexOrThrow(st, "status");
                    int metadataCandidateIndex = SqlStatementUtil.getColumnIndexOrThrow(st, "metadataCandidate");
                    int serverFallbackCandidateIndex = SqlStatementUtil.getColumnIndexOrThrow(st, "serverFallbackCandidate");
                    int serverSignalReasonIndex = SqlStatementUtil.getColumnIndexOrThrow(st, "serverSignalReason");
                    int sourceContentTypeIndex = SqlStatementUtil.getColumnIndexOrThrow(st, "sourceContentType");
                    int sourceFileNameIndex = SqlStatementUtil.getColumnIndexOrThrow(st, "sourceFileName");
                    int fingerprintMimeTypeIndex = SqlStatementUtil.getColumnIndexOrThrow(st, "fingerprintMimeType");
                    int expectedFileSizeIndex = SqlStatementUtil.getColumnIndexOrThrow(st, "expectedFileSize");
                    int attemptCountIndex = SqlStatementUtil.getColumnIndexOrThrow(st, "attemptCount");
                    int nextAttemptAtIndex = SqlStatementUtil.getColumnIndexOrThrow(st, "nextAttemptAt");
                    int lastErrorTypeIndex = SqlStatementUtil.getColumnIndexOrThrow(st, "lastErrorType");
                    int lastErrorMessageIndex = SqlStatementUtil.getColumnIndexOrThrow(st, "lastErrorMessage");
                    int downloadedOriginalPathIndex = SqlStatementUtil.getColumnIndexOrThrow(st, "downloadedOriginalPath");
                    int generatedProxyPathIndex = SqlStatementUtil.getColumnIndexOrThrow(st, "generatedProxyPath");
                    int pendingThumbCloudKeyIndex = SqlStatementUtil.getColumnIndexOrThrow(st, "pendingThumbCloudKey");
                    int createdAtIndex = SqlStatementUtil.getColumnIndexOrThrow(st, "createdAt");
                    int updatedAtIndex = SqlStatementUtil.getColumnIndexOrThrow(st, "updatedAt");
                    tasks = new ArrayList();
                    while (st.step()) {
                        String photoId = st.getText(photoIdIndex);
                        String filmRollId = st.getText(filmRollIdIndex);
                        String sourceCloudKey = st.getText(sourceCloudKeyIndex);
                        String status = st.getText(statusIndex);
                        // Booleans are stored as integers: any nonzero value maps to true, so 1
                        // gives true and 0 gives false.
                        boolean metadataCandidate = (int) st.getLong(metadataCandidateIndex) != 0;
                        boolean serverFallbackCandidate = (int) st.getLong(serverFallbackCandidateIndex) != 0;
                        // Nullable columns are tested with isNull first, so SQL NULL becomes Java
                        // null instead of being read as text.
                        String serverSignalReason = st.isNull(serverSignalReasonIndex) ? null : st.getText(serverSignalReasonIndex);
                        String sourceContentType = st.isNull(sourceContentTypeIndex) ? null : st.getText(sourceContentTypeIndex);
                        String sourceFileName = st.isNull(sourceFileNameIndex) ? null : st.getText(sourceFileNameIndex);
                        String fingerprintMimeType = st.isNull(fingerprintMimeTypeIndex) ? null : st.getText(fingerprintMimeTypeIndex);
                        // Boxed so that a NULL size can be kept as null rather than read as 0.
                        Long expectedFileSize = st.isNull(expectedFileSizeIndex) ? null : Long.valueOf(st.getLong(expectedFileSizeIndex));
                        // The stored long is narrowed with an int cast.
                        int attemptCount = (int) st.getLong(attemptCountIndex);
                        long nextAttemptAt = st.getLong(nextAttemptAtIndex);
                        String lastErrorType = st.isNull(lastErrorTypeIndex) ? null : st.getText(lastErrorTypeIndex);
                        String lastErrorMessage = st.isNull(lastErrorMessageIndex) ? null : st.getText(lastErrorMessageIndex);
                        String downloadedOriginalPath = st.isNull(downloadedOriginalPathIndex) ? null : st.getText(downloadedOriginalPathIndex);
                        String generatedProxyPath = st.isNull(generatedProxyPathIndex) ? null : st.getText(generatedProxyPathIndex);
                        String pendingThumbCloudKey = st.isNull(pendingThumbCloudKeyIndex) ? null : st.getText(pendingThumbCloudKeyIndex);
                        long createdAt = st.getLong(createdAtIndex);
                        long updatedAt = st.getLong(updatedAtIndex);
                        tasks.add(new CloudProxyBackfillTask(photoId, filmRollId, sourceCloudKey, status, metadataCandidate,
                                serverFallbackCandidate, serverSignalReason, sourceContentType, sourceFileName,
                                fingerprintMimeType, expectedFileSize, attemptCount, nextAttemptAt, lastErrorType,
                                lastErrorMessage, downloadedOriginalPath, generatedProxyPath, pendingThumbCloudKey,
                                createdAt, updatedAt));
                    }
                } finally {
                    // The finally closes the cursor whether mapping completes or a column lookup
                    // throws; a query matching no rows returns an empty list.
                    st.close();
                }
                return tasks;
            }
            case 1:
                long j2 = this.$now;
                int i = this.$limit;
                DatabaseConnection database = (DatabaseConnection) obj;
                // Clears retryCount and lastError only on rows below the bound; with $limit 3, a
                // failed row at retryCount 2 becomes pending, while one at 3 stays failed.
                String sql = "UPDATE photo_upload_queue SET status = 'pending', retryCount = 0, lastError = NULL, updatedAt = ? WHERE status = 'failed' AND retryCount < ?";
                DbCursor st = database.prepare(sql);
                try {
                    st.bindLong(1, j2);
                    st.bindLong(2, i);
                    // One step executes the UPDATE; nothing is read back, and the result is Unit.
                    st.step();
                    st.close();
                    return Unit.INSTANCE;
                } catch (Throwable th) {
                    st.close();
                    throw th;
                }
            default:
                // Any switching_field other than 0 or 1 is rejected here.
                throw new UnsupportedOperationException("library-internal: ProgressIndicatorKt.e");
        }
    }
}
