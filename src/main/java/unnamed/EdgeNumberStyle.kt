/*
 * Another name for EdgeFonts, the downloaded and bundled edge faces.
 */
package unnamed

typealias EdgeNumberStyle = EdgeFonts
