package unnamed;

import java.io.Closeable;

public interface DatabaseHandle extends Closeable {
   String getDatabaseName();

   SqlDatabase getWritableDatabase();

   void setWriteAheadLoggingEnabled(boolean enabled);
}
