package unnamed

typealias CountingInputStream = java.io.InputStream
