/*
 * A shared four-argument callback that ignores its arguments and does nothing.
 */
package unnamed

internal object NoOpFunction4 : Function4<String, String, String?, Boolean, Unit> {
    override fun invoke(
        p1: String,
        p2: String,
        p3: String?,
        p4: Boolean
    ) {
        // 永远都是空方法
    }
}
