/*
 * A one-argument lambda whose kind picks its branch. Every non-zero kind reads the photo upload
 * queue through a DatabaseConnection and returns the matching rows as PhotoUploadTask objects. The
 * statement is prepared, bound, stepped row by row and closed in a finally block.
 */
package unnamed;

import androidx.compose.foundation.text.input.TextFieldBuffer;
import androidx.compose.foundation.text.input.internal.ImeEditCommand_androidKt;

import com.selrotec.data.local.entity.PhotoUploadTask;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

public final class PhotoUploadQuery implements Function1 {
    public final byte kind;
    /**
     * The row limit, bound to the LIMIT parameter.
     */
    public final int count;
    /**
     * The status value, bound to the first parameter.
     */
    public final String text;

    public PhotoUploadQuery(String str, int i, byte kind) {
        this.kind = kind;
        this.text = str;
        this.count = i;
    }

    public final Object invoke(Object p10) {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("library-internal: ImeEditCommand_androidKt.a");
            default:
                DatabaseConnection _connection = (DatabaseConnection) p10;
                // Returns at most count rows with the given status, oldest createdAt first; a
                // count of 10 yields the ten oldest such tasks.
                DbCursor db = _connection.prepare("SELECT * FROM photo_upload_queue WHERE status = ? ORDER BY createdAt ASC LIMIT ?");
                try {
                    // Parameter indexes start at 1 and follow the order of the question marks.
                    db.bindText(1, this.text);
                    db.bindLong(2, this.count);
                    // Column positions are looked up by name once, before the loop, so each row is
                    // read by index whatever column order SELECT * returns.
                    int _cursorIndexOfPhotoId = AppUtils.getColumnIndexOrThrow(db, "photoId");
                    int _cursorIndexOfFilmRollId = AppUtils.getColumnIndexOrThrow(db, "filmRollId");
                    int _cursorIndexOfSourcePath = AppUtils.getColumnIndexOrThrow(db, "sourcePath");
                    int _cursorIndexOfSourceType = AppUtils.getColumnIndexOrThrow(db, "sourceType");
                    int _cursorIndexOfFileSize = AppUtils.getColumnIndexOrThrow(db, "fileSize");
                    int _cursorIndexOfMimeType = AppUtils.getColumnIndexOrThrow(db, "mimeType");
                    int _cursorIndexOfStatus = AppUtils.getColumnIndexOrThrow(db, "status");
                    int _cursorIndexOfCloudKey = AppUtils.getColumnIndexOrThrow(db, "cloudKey");
                    int _cursorIndexOfRetryCount = AppUtils.getColumnIndexOrThrow(db, "retryCount");
                    int _cursorIndexOfLastError = AppUtils.getColumnIndexOrThrow(db, "lastError");
                    int _cursorIndexOfCreatedAt = AppUtils.getColumnIndexOrThrow(db, "createdAt");
                    int _cursorIndexOfUpdatedAt = AppUtils.getColumnIndexOrThrow(db, "updatedAt");
                    int _cursorIndexOfFileName = AppUtils.getColumnIndexOrThrow(db, "fileName");
                    ArrayList result = new ArrayList();
                    while (true) {
                        // step returns false after the last row, so no matches give an empty list,
                        // not null.
                        if (!db.step()) {
                            break;
                        }
                        String tmp = db.getText(_cursorIndexOfPhotoId);
                        String tmp2 = db.getText(_cursorIndexOfFilmRollId);
                        String tmp3 = db.getText(_cursorIndexOfSourcePath);
                        String tmp4 = db.getText(_cursorIndexOfSourceType);
                        long tmp5 = db.getLong(_cursorIndexOfFileSize);
                        String tmp6 = db.getText(_cursorIndexOfMimeType);
                        String tmp7 = db.getText(_cursorIndexOfStatus);
                        // cloudKey and lastError are the only columns checked for NULL; the other
                        // columns are read directly.
                        String cloudKey = db.isNull(_cursorIndexOfCloudKey) ? null : db.getText(_cursorIndexOfCloudKey);
                        // retryCount is read as a long and narrowed to int.
                        int tmp8 = (int) db.getLong(_cursorIndexOfRetryCount);
                        String lastError = db.isNull(_cursorIndexOfLastError) ? null : db.getText(_cursorIndexOfLastError);
                        long tmp9 = db.getLong(_cursorIndexOfCreatedAt);
                        long tmp10 = db.getLong(_cursorIndexOfUpdatedAt);
                        String tmp11 = db.getText(_cursorIndexOfFileName);
                        PhotoUploadTask task = new PhotoUploadTask(tmp, tmp2, tmp3, tmp4, tmp5, tmp6, tmp7, cloudKey, tmp8, lastError, tmp9, tmp10, tmp11);
                        result.add(task);
                    }
                    return result;
                } finally {
                    // Runs on normal return and on any exception from binding or reading, so the
                    // statement is closed either way.
                    db.close();
                }
        }
    }
}
