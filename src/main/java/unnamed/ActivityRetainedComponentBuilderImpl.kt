package unnamed

/**
 * A node of a singly linked chain: [next] links the following node and [payload] holds its value.
 * [lastReport] keeps the result of the latest security data report.
 */
class ActivityRetainedComponentBuilderImpl(@JvmField val kind: Int) {
    @JvmField var next: Any? = null
    @JvmField var payload: Any? = null

    companion object {
        @JvmField var lastReport: Any? = null
    }
}
