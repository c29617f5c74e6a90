/*
 * Makes PhotoSource a second name for ContactSheetTypefaces; both name one type.
 */
package unnamed

typealias PhotoSource = ContactSheetTypefaces
