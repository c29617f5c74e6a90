/*
 * Describes a closeable handle to a named SQLite database with write-ahead logging control.
 */
package unnamed;

import java.io.Closeable;

public interface DatabaseHandle extends Closeable {
   String getDatabaseName();

   androidx.sqlite.db.SupportSQLiteDatabase getWritableDatabase();

   void setWriteAheadLoggingEnabled(boolean enabled);
}
