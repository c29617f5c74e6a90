/*
 * Closes a raw file descriptor directly through android.system.Os.
 */
package unnamed

import android.system.Os
import java.io.FileDescriptor

object FileCloser {
    @JvmStatic
    fun close(fd: FileDescriptor?) {
        Os.close(fd)
    }
}
