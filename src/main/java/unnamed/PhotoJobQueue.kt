/*
 * Makes PhotoJobQueue a second name for PhotoWorkQueue; both name one type.
 */
package unnamed

typealias PhotoJobQueue = PhotoWorkQueue
