/*
 * MarkerKind is also reachable as ThumbnailSource: one type, two names.
 */
package unnamed

typealias ThumbnailSource = MarkerKind
