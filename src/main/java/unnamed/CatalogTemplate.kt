/*
 * Another name for the contact sheet catalog resolution type.
 */
package unnamed

typealias CatalogTemplate = ContactSheetCatalogResolution
