package unnamed

/** Orders of the device gallery grid, with the MediaStore column each sorts by. */
enum class SortOrder(val label: String, val column: String) {
    DATE_TAKEN("拍摄时间", "datetaken"),
    DATE_ADDED("添加时间", "date_added"),
    NAME("文件名", "_display_name");

    companion object {
        /** The orders offered in the sort menu. */
        val options: List<SortOrder> = entries
    }
}
