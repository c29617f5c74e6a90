package unnamed

/** Sort orders of the netdisk browsers; [key] is what the settings store. */
enum class BaiduSortOption(val key: String) {
    NAME_ASCENDING("name_asc"),
    NAME_DESCENDING("name_desc"),
    MODIFIED_ASCENDING("modified_asc"),
    MODIFIED_DESCENDING("modified_desc");

    companion object {
        fun fromKey(key: String?): BaiduSortOption = entries.firstOrNull { it.key == key } ?: NAME_ASCENDING
    }
}
