package unnamed

typealias PrefetchTarget = ImageTarget
