/*
 * ImportModeStore names AppStores, the same type that ImportMode also names.
 */
package unnamed

typealias ImportModeStore = AppStores
