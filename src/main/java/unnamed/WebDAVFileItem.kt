/*
 * Lets this package use the model's WebDAVItem as WebDAVFileItem.
 */
package unnamed

typealias WebDAVFileItem = com.selrotec.data.model.WebDAVItem
