package unnamed

/**
 * An MSP gateway response: [first] holds the response headers, [second] the body.
 */
class BasePlatformView(@JvmField val first: Any?, @JvmField val second: Any?)
