/*
 * Holds the log tag for window metrics messages as a constant.
 */
package unnamed

object WindowMetricsLog {
    const val TAG = "WindowMetrics"
}
