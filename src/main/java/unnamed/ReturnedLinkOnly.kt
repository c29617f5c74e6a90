/*
 * Holds one returned link URL string; equality compares that field.
 */
package unnamed

data class ReturnedLinkOnly(val returnLinkUrl: String)
