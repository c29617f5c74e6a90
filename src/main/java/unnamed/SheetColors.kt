/*
 * SheetColors is ContactSheetIndexStyle under another name, not a new type.
 */
package unnamed

typealias SheetColors = ContactSheetIndexStyle
