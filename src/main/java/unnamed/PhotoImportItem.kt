/*
 * Makes PhotoImportItem a second name for WebDAVImportItem; both name one type.
 */
package unnamed

typealias PhotoImportItem = WebDAVImportItem
