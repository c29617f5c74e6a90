/*
 * Holds the worker-factory log tag as a field Java can read.
 */
package unnamed

object WorkerFactoryLogging {
    @JvmField
    val TAG = "WM-WorkerFactory"
}
