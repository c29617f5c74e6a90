package unnamed

/** A list whose rows are scanner list entries; a row is described by its entry's key. */
class EntryListSource(val entries: List<Any?>) {
    companion object {
        fun describe(entry: ListEntry): String = entry.key().orEmpty()
    }
}
