/*
 * SheetTypefaces is ContactSheetTypefaces under another name, not a new type.
 */
package unnamed

typealias SheetTypefaces = ContactSheetTypefaces
