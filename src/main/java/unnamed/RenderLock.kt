/*
 * Gives ContinuationCaller a second name, RenderLock; both denote one type.
 */
package unnamed

typealias RenderLock = ContinuationCaller
