package unnamed

typealias ProxyFormat = OutputFormat
