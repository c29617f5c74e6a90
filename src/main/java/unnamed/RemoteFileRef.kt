/*
 * Names WebDAVImportItem another way; the two are one type.
 */
package unnamed

typealias RemoteFileRef = WebDAVImportItem
