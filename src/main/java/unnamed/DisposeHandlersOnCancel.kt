/*
 * Cancel handler that disposes every entry's handle when invoked, whatever the cause.
 */
package unnamed

class DisposeHandlersOnCancel(val handles: Array<DisposableEntry>) : CancelHandler {
    fun disposeAll() {
        handles.forEach { it.handle.dispose() }
    }

    override fun invoke(cause: Throwable?) {
        disposeAll()
    }

    override fun toString(): String = "DisposeHandlersOnCancel[$handles]"
}
