/*
 * Another name for ContactSheetTypefaces; either name refers to one type.
 */
package unnamed

typealias EdgeFont = ContactSheetTypefaces
