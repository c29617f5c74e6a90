package unnamed

/** The largest decode size for Baidu netdisk images, worked out once from device memory. */
object BaiduDecodeLimits {
    @Volatile
    var cachedMaxPx: Int = 0
}
