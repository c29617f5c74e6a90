/*
 * Runs a suspending block while holding a count on the context's TransactionElement, incremented
 * before the block and decremented after it.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class TransactionRunner(val block: suspend () -> Any?) {
    public suspend fun run(scope: CoroutineScope): Any? {

        val _element = scope.coroutineContext.get(TransactionElement.Key) as TransactionElement
        
        _element.refCount.incrementAndGet()

        val _b = try {
            this.block.invoke()
        } finally {
            // A count below zero logs an error and returns null, which replaces the block's result
            // or any exception it threw.
            if (_element.refCount.decrementAndGet() < 0) {
                Logger2.logErrorMessage("Transaction was never started or was already released.");
                return null
            }
        }

        return _b
    }

}
