/*
 * An Exception that carries only its message, which may be null.
 */
package unnamed

class PaymentCancelledException(message: String?) : Exception(message)
