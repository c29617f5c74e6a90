/*
 * Lets this package use the androidx navigation NavigatorProvider without qualifying it.
 */
package unnamed

typealias NavigatorProvider = androidx.navigation.NavigatorProvider
