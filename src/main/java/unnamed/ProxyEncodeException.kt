package unnamed

/** The proxy image could not be encoded in the requested format. */
class ProxyEncodeException @JvmOverloads constructor(message: String, cause: Throwable? = null) : Exception(message, cause)
