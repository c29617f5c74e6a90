package unnamed

/** Emits the first value that differs from [ConstraintsMetResult], or [ConstraintsMetResult] if there is none. */
suspend fun FlowCollector3<Option?>.combineLatestValues(values: Array<Option?>) {
    val sentinel = ConstraintsMetResult
    // An empty array, or one holding only the sentinel, emits the sentinel.
    emit(values.firstOrNull { it != sentinel } ?: sentinel)
}
