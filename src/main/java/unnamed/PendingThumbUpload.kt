/*
 * PendingThumbUpload is PendingUpload under a second name.
 */
package unnamed

typealias PendingThumbUpload = PendingUpload
