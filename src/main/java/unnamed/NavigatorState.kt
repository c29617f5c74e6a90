/*
 * Lets this package use the androidx navigation NavigatorState without qualifying it.
 */
package unnamed

typealias NavigatorState = androidx.navigation.NavigatorState
