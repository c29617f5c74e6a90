/*
 * Lets this package use AndroidX's ViewModelProvider under its short name.
 */
package unnamed

typealias ViewModelProvider = androidx.lifecycle.ViewModelProvider
