/*
 * Alignment2 is another name for RenderPipeline, the same type.
 */
package unnamed

typealias Alignment2 = RenderPipeline
