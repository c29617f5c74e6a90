/*
 * Lets androidx's SavedStateRegistryOwner be used here without an import.
 */
package unnamed

typealias SavedStateRegistryOwner = androidx.savedstate.SavedStateRegistryOwner
