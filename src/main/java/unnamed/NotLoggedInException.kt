/*
 * NotLoggedInException is LoginRequiredException, so catching either catches the same type.
 */
package unnamed

typealias NotLoggedInException = LoginRequiredException
