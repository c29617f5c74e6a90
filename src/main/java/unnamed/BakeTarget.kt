package unnamed

typealias BakeTarget = ImageSize
