/*
 * Exposes a single JVM-visible debugLevel field that is always 0. Its initializer also builds a
 * synthetic stack frame named after Analytics and resolves two class names, each through
 * runCatching with a literal fallback.
 */
package unnamed

object CoroutineDebugInfo {
    @JvmField
    val debugLevel: Int

    init {
        debugLevel = 0
        // The values below are computed but not stored.
        val exception = Exception()
        val coroutineName: String = Analytics::class.java.simpleName
        val element: StackTraceElement = exception.stackTrace[0]
        StackTraceElement("_COROUTINE.$coroutineName", "_", element.fileName, element.lineNumber)
        // If Class.forName throws, getOrDefault supplies the same name as a literal, so object
        // initialization does not fail when that class cannot be loaded.
        val target: String =
            runCatching { Class.forName("kotlin.coroutines.jvm.internal.BaseContinuationImpl").canonicalName }
                .getOrDefault("kotlin.coroutines.jvm.internal.BaseContinuationImpl")
        val recoveryName: String =
            runCatching { CoroutineDebugInfo::class.java.canonicalName }
                .getOrDefault("kotlinx.coroutines.internal.StackTraceRecoveryKt")
    }
}
