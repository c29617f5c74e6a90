package unnamed

/** What an item of the browser's filter menu stands for. */
enum class BaiduMenuItemType {
    FORMAT,
    SORT,
    EXPAND_SUBMENU,
    UNKNOWN,
}
