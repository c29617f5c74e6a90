/*
 * NativeGalleryHelpers is SelrotecHelpers2 under a second name, not a new type.
 */
package unnamed

typealias NativeGalleryHelpers = SelrotecHelpers2
