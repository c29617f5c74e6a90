/*
 * Lets this package refer to WebDavConfigView as WebDavFormView.
 */
package unnamed

typealias WebDavFormView = WebDavConfigView
