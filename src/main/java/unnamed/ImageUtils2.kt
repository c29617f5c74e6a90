/*
 * ImageUtils2 is another name for PhotoImportUtils and adds no members.
 */
package unnamed

typealias ImageUtils2 = PhotoImportUtils
