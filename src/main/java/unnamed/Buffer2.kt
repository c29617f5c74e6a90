package unnamed

typealias Buffer2 = okio.Buffer
