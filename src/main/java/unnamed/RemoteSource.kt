/*
 * Image source whose equality and hash depend only on url, so instances with the same url match as
 * map keys.
 */
package unnamed

/**
 * A remote source identified by its [url].
 */
class RemoteSource(val url: String) : ImageSource2() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RemoteSource) return false
        return url == other.url
    }

    override fun hashCode(): Int = url.hashCode()

    override fun toString(): String = "Remote(url=$url)"
}
