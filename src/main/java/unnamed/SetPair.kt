/*
 * SetPair is a Pair of two FragmentContextFlags values.
 */
package unnamed

typealias SetPair = Pair<FragmentContextFlags, FragmentContextFlags>
