/*
 * A plain Exception subclass that carries only a message, so callers can catch it apart from other
 * failures.
 */
package unnamed

class LoginRequiredException(message: String) : Exception(message)
