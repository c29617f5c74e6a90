package unnamed

/** Rewrites an image url to the host it is fetched from (CDN, API base or local file). */
object CdnUrlResolver {
    /** Null for a blank url; [process] is an optional image-processing parameter. */
    fun resolve(url: String?, process: String?): String? = UrlResolver.resolveUrlWithProcess(url, process)
}
