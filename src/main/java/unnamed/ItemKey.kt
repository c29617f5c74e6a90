package unnamed

sealed class ItemKey() {
    /**
     * Builds a string key from each subtype's title or value, prefixed by its kind.
     */
    fun key(): String? = when (this) {
        NoneItemKey -> "none"
        is HeaderItem2 -> "header:$title"
        is ChoiceModel -> "model:$value"
        is Message2 -> "message:$value"
    }
}
