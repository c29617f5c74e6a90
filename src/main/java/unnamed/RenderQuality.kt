/*
 * Makes RenderQuality another name for ContactSheetIndexStyle, so either name works.
 */
package unnamed

typealias RenderQuality = ContactSheetIndexStyle
