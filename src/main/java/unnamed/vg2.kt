/*
 * An abstract navigation destination that takes its route name from its navigator's class and
 * keeps arguments and deep links in a RouteArgs state. addDefaultArgs builds the arguments bundle
 * for a navigation. matchDeepLink scans the deep links and keeps the highest-ranked NavMatch.
 * equals, hashCode and toString are built from the id, route, deep links, argument list and
 * default arguments.
 */
package unnamed

import android.net.Uri
import android.os.Bundle

abstract class vg2(
    navigator: vi2
) {
    companion object {
        const val DEFAULT_ID: Int = 0

        init {
            LinkedHashMap<Any?, Any?>()
        }
    }
    var parent: xg2? = null
    val route: String = MspHelper.getNavigatorName(navigator.javaClass)
    /**
     * RouteArgs receives this while the object is still being constructed, so argumentList,
     * declared below, is not yet set at that moment.
     */
    val routeState = RouteArgs(this)
    val argumentList: ArgumentList = ArgumentList(0)

    /**
     * A bundle is returned only when the caller passes one and routeState has no arguments; that
     * bundle holds a copy of the caller's entries. With no bundle and no arguments the result is
     * null. With any argument, the method calls UnhandledKeyUtils.fail() and returns null.
     */
    fun addDefaultArgs(bundle: Bundle?): Bundle? {
        val args = this.routeState.arguments
        return if (bundle == null && args.isEmpty()) {
            return null as Bundle?
        } else {
            // The source map is empty, so bundle2 starts with no entries before the caller's
            // bundle is merged in.
            val defaultArgument = emptyMap<String, Any?>()
            val defaultStorage = ArrayList<Pair<String, Any?>>()
            for (value in defaultArgument.entries) {
                PathUtils.addEntryPair(value, value.key, defaultStorage)
            }
            val pairArray = defaultStorage.toTypedArray() as Array<Pair<String, Any?>>
            val bundle2 = BundleFactory.fromPairs(*pairArray)
            val mIterator = args.entries.iterator()
            if (!mIterator.hasNext()) {
                if (bundle != null) {
                    bundle2.putAll(bundle)
                    val thIterator = args.entries.iterator()
                    if (thIterator.hasNext()) {
                        val thValue = thIterator.next()
                        val key = thValue.key
                        val number =  thValue.value

                        UnhandledKeyUtils.fail()

                        return null
                    }
                }

                return bundle2
            } else {
                val mValue = mIterator.next()
                val key = mValue.key
                val number =  mValue.value

                UnhandledKeyUtils.fail()
                return null
            }
        }
    }

    fun getDefaultArguments(): Map<String, Any?> {
        // toMap returns a new map, so callers get a snapshot that does not change with routeState.
        return this.routeState.arguments.toMap()
    }

    /**
     * The method returns null when there are no deep links. Otherwise each link that survives the
     * URI, argument and filter checks becomes a NavMatch, and the best one wins.
     */
    open fun matchDeepLink(navDeepLinkRequest: NavRequest): NavMatch? {
        val deepLinks = this.routeState.deepLinks
        val uri: Uri? = navDeepLinkRequest.uri
        var arguments: Bundle?
        return if (deepLinks.isEmpty()) {
            null as NavMatch?
        } else {
            var bestMatch: NavMatch? = null as NavMatch?
            val deepLinkPlan = routeState.deepLinks.iterator()
            while (deepLinkPlan.hasNext()) {
                val navDeepLink = deepLinkPlan.next() as NavDeepLink2
                val pattern = navDeepLink.pattern.value
                // A link without a pattern is never rejected here. A link with a pattern needs a
                // non-null URI that matches the whole regex, because matches tests the entire
                // string.
                if (pattern != null) {
                    if (uri == null) {
                        continue
                    }
                    if (!pattern.matches(uri.toString())) {
                        continue
                    }
                }

                // A null URI gives null arguments, which sends the link into the fallback checks
                // below.
                arguments = if (uri != null) {
                    navDeepLink.matchArgs(uri, this.routeState.arguments)
                } else {
                    null as Bundle?
                }

                val matchLength = navDeepLink.argumentCount(uri)
                val mimeType = navDeepLinkRequest.mimeType
                // Never true: the request's MIME type is compared with null.
                val mimeTypeMatches = mimeType != null && mimeType == null

                // A link whose argument extraction returned null is kept only when the MIME check
                // passes and the filter below leaves nothing.
                if (arguments == null) {
                    if (!mimeTypeMatches) {
                        continue
                    }
                    val defaultArgument = emptyMap<String, Any?>()
                    val defaultStorage = ArrayList<Pair<String, Any?>>()
                    for (value in defaultArgument.entries) {
                        PathUtils.addEntryPair(value, value.key, defaultStorage)
                    }
                    val matchingArgs = BundleFactory.fromPairs(*defaultStorage.toTypedArray())
                    if (uri != null) {
                        val regex = navDeepLink.pattern.value
                        if (regex != null) {
                            val result = regex.matchEntire(uri.toString())
                            if (result != null) {
                                // Path arguments come from the regex groups first, and query
                                // parameters are added afterwards only when the link declares
                                // query arguments.
                                navDeepLink.fillPathArgs(result, matchingArgs, this.routeState.arguments)
                                if (navDeepLink.hasQueryArgs.value) {
                                    navDeepLink.fillQueryArgs(uri, matchingArgs, this.routeState.arguments)
                                }
                            }
                        }
                    }
                    // Skips this deep link if the filter leaves any arguments.
                    if (ArgumentFilters.filterArguments(this.routeState.arguments, BundleCheck(matchingArgs, 1.toByte())).isNotEmpty()) {
                        continue
                    }
                }

                val dynamicBundle = NavMatch(this.routeState.destination, arguments, navDeepLink.isExactMatch, matchLength, mimeTypeMatches)
                // Only a strictly greater comparison replaces the current best, so on a tie the
                // earlier deep link is kept.
                if (bestMatch == null || dynamicBundle.compareTo(bestMatch) > 0) {
                    bestMatch = dynamicBundle
                }
            }

            bestMatch
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other != null && other is vg2) {
            val deepLinksEqual = this.routeState.deepLinks == other.routeState.deepLinks
            // Argument lists are compared index by index after a size check, so the same values at
            // different positions count as unequal.
            val argumentsEqual = this.argumentList.size == other.argumentList.size &&
                ArgumentKeyIterator(this.argumentList).asSequence().all({ key ->
                    val index = (key as Number).toInt()
                    ArgumentListAccess.getValue(this.argumentList, index) == ArgumentListAccess.getValue(other.argumentList, index)
                })
            // containsKey is checked before the value so that a key missing on one side is not
            // mistaken for a key that maps to null.
            val defaultsEqual = this.getDefaultArguments().size == other.getDefaultArguments().size && this.getDefaultArguments().all({ entry ->  other.getDefaultArguments().containsKey(entry.key) && (other.getDefaultArguments()[entry.key] == entry.value)})
            // Both sides only need to be vg2, so two different subclasses with the same id, route,
            // deep links and arguments compare equal.
            return this.routeState.id == other.routeState.id && (this.routeState.route == other.routeState.route) && deepLinksEqual && argumentsEqual && defaultsEqual
        } else {
            return false
        }
    }

    override fun hashCode(): Int {
        // For example, id 2 with a null route gives 62. A single deep link whose pattern hashes to
        // h then makes it (h + 62·31)·961.
        var computedHash = this.routeState.id * 31
        val route: String? = this.routeState.route
        computedHash = computedHash + (route?.hashCode() ?: 0)
        val iterator1 = this.routeState.deepLinks.iterator()

        while(iterator1.hasNext()) {
            val deepLink = iterator1.next() as NavDeepLink2
            computedHash = (deepLink.uriPattern.hashCode() + computedHash * 31) * 961
        }

        // The computed hash is returned only when argumentList is empty; otherwise the method
        // calls UnhandledKeyUtils.fail() and returns 0.
        if (this.argumentList.size <= 0) {
            val iterator = this.getDefaultArguments().keys.iterator()
            while (iterator.hasNext()) {
                val key = iterator.next()
                // Each default key is mixed into the running hash, and its value's hash, or 0 for
                // null, is added afterwards.
                val hash = HashUtils.mix(computedHash * 31, 31, key)
                val savedVal = this.getDefaultArguments()[key]
                computedHash = hash + (savedVal?.hashCode() ?: 0)
            }

            return computedHash
        } else {
            argumentList.valueAt(0)
            UnhandledKeyUtils.fail()

            return 0
        }
    }

    override fun toString(): String {
        val sb = StringBuilder(this.javaClass.simpleName)
        // The id is printed in hex, so id 255 in a subclass named Home gives "Home(0xff)".
        sb.append("(0x").append(Integer.toHexString(this.routeState.id)).append(")")
        val route: String? = this.routeState.route
        // The route is appended only when it is non-null and not blank, for example "Home(0xff)
        // route=home".
        if (!(route == null) && route.isNotBlank()) {
            sb.append(" route=").append(this.routeState.route)
        }
        return sb.toString()
    }
}
