/*
 * SkuSelection is AddonServiceSelection under another name, the same type as SelectedSku.
 */
package unnamed

typealias SkuSelection = AddonServiceSelection
