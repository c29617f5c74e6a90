/*
 * Another name for FontWeight2, the native-view text weight enum.
 */
package unnamed

typealias FontWeight = FontWeight2
