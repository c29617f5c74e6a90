package unnamed

typealias FilePath = okio.Path
