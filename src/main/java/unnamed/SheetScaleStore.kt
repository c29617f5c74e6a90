/*
 * SheetScaleStore is RollScaleStore under another name, not a new type.
 */
package unnamed

typealias SheetScaleStore = RollScaleStore
