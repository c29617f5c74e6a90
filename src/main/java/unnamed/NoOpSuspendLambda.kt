/*
 * Provides a suspend callback taking a flag and a long that does nothing.
 */
package unnamed

class NoOpSuspendLambda { public suspend operator fun invoke(r: Boolean, n: Long) {} }
