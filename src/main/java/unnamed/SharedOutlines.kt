package unnamed

/** Small text joins shared by the lab screens. */
object SharedOutlines {
    /** [prefix] + [text] + [suffix], such as "已享8折优惠". */
    @JvmStatic
    fun wrapText(prefix: String, text: String, suffix: String): String = prefix + text + suffix

    /** [key] + [separator] + [value], such as "尺寸：大". */
    @JvmStatic
    fun joinKeyValue(key: String, separator: String, value: String): String = key + separator + value
}
