/*
 * An ImageSource backed by a local file.
 */
package unnamed

import java.io.File

data class LocalFileSource(val file: File) : ImageSource() {
    override fun toString(): String = "Local(file=$file)"
}
