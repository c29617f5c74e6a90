package unnamed

/**
 * The composition trace hooks under the facade name the compiled-Compose files call them by
 * (androidx.compose.runtime.ComposerKt, which Kotlin sources can't name).
 */
object ComposerKt {
    fun isTraceInProgress(): Boolean = androidx.compose.runtime.isTraceInProgress()

    fun traceEventStart(key: Int, dirty1: Int, dirty2: Int, info: String) =
        androidx.compose.runtime.traceEventStart(key, dirty1, dirty2, info)

    fun traceEventEnd() = androidx.compose.runtime.traceEventEnd()
}
