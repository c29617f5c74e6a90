/*
 * Gives WebDAVImportItem a second spelling, WebDavImportItem, in this package.
 */
package unnamed

typealias WebDavImportItem = WebDAVImportItem
