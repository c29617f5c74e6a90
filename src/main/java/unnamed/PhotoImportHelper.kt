/*
 * Makes PhotoImportHelper a second name for PhotoSaver; both name one type.
 */
package unnamed

typealias PhotoImportHelper = PhotoSaver
