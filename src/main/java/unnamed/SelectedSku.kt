/*
 * SelectedSku is another name for AddonServiceSelection, not a separate type.
 */
package unnamed

typealias SelectedSku = AddonServiceSelection
