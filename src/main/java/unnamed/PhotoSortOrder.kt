package unnamed

/** How a roll's photos are ordered in its grid; [menuItemId] is the item's id in the sort menu. */
enum class PhotoSortOrder(val menuItemId: Int, val label: String) {
    CUSTOM(0x4101, "自定义顺序"),
    DATE_ADDED(0x4102, "按导入时间"),
    DATE_TAKEN(0x4103, "按拍摄时间"),
    FILE_NAME(0x4104, "按文件名"),
}
