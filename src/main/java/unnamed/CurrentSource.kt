package unnamed

typealias CurrentSource = okio.Path
