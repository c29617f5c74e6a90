package unnamed

import okio.BufferedSink
import okio.Sink
import okio.buffer

/** A buffered writer over [sink]. */
fun BufferedSinkWriter(sink: Sink): BufferedSink = sink.buffer()
