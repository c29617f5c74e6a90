/*
 * SheetPreferences is ContactSheetCallbacks under another name, not a new type.
 */
package unnamed

typealias SheetPreferences = ContactSheetCallbacks
