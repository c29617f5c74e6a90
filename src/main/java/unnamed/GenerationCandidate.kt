/*
 * Lets code refer to ResolvedSource as GenerationCandidate.
 */
package unnamed

typealias GenerationCandidate = ResolvedSource
