package unnamed

typealias PeekSource = okio.BufferedSource
