package unnamed

// Item types that DiffItemCallback compares by kind (the scanner picker's ListEntry is ItemKey).
// The other pickers' rows are their own item classes, whose equality is their identity.
typealias RowItem = Any
typealias SectionItem = Any
typealias SectionItemKeys = RowItemKeys

interface KeyedItem {
    fun key(): Any?
}

object RowItemKeys {
    fun keyOf(item: Any): Any = item
}
