package unnamed

object AppRuntimeService {
    /**
     * [current] with [upserts] merged in by id: a known id is replaced where it stands, a new one
     * is appended, and ids in [deleteIds] are dropped.
     */
    fun <T> mergeBrowseItems(current: List<T>, upserts: List<T>, deleteIds: List<String>, idOf: (T) -> String): List<T> {
        val byId = LinkedHashMap<String, T>()
        current.forEach { byId[idOf(it)] = it }
        upserts.forEach { byId[idOf(it)] = it }
        deleteIds.forEach { byId.remove(it) }
        return byId.values.toList()
    }
}
