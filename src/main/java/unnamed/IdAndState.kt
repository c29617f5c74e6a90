/*
 * Pairs a photo id with its PhotoState as a data-class value.
 */
package unnamed

data class IdAndState(val id: String, val state: PhotoState)
