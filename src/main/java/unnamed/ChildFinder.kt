package unnamed

typealias ChildFinder = okio.FileSystem
