/*
 * Lets this package use the androidx activity OnBackPressedCallback without qualifying it.
 */
package unnamed

typealias OnBackPressedCallback = androidx.activity.OnBackPressedCallback
