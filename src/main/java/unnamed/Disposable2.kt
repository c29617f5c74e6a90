/*
 * Another name for PhotoUploadService; both names denote one type.
 */
package unnamed

typealias Disposable2 = PhotoUploadService
