/*
 * Gives TiffThumbnailResult a second name; both names denote one type.
 */
package unnamed

typealias TempPhotoProcessingResult = TiffThumbnailResult
