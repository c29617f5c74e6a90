/*
 * Wraps an OutputStream as an okio Sink through okio's sink() extension.
 */
package unnamed

import java.io.OutputStream
import okio.Sink
import okio.sink

object SinkFactory {
    fun sink(output: OutputStream): Sink = output.sink()
}
