/*
 * Lets this package use AndroidX's ViewModelStoreOwner under its short name.
 */
package unnamed

typealias ViewModelStoreOwner = androidx.lifecycle.ViewModelStoreOwner
