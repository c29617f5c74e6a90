/*
 * Finds destinations inside one DestinationGraph by id, by route name, or by best deep-link match.
 * Each search can spread beyond this graph: into child graphs through their graphState, and up to
 * the parent graph. nodeMap holds this graph's direct children, which ArgumentAccess looks up by
 * id. The recursive id search passes along the graph it came from as lastVisited and never steps
 * back into it, so the walk cannot bounce between a parent and a child.
 */
package unnamed

import java.util.ArrayList

class NodeFinder(val node: DestinationGraph) {
    val nodeMap: ArgumentList = ArgumentList(0)
    var nodeId: Int = 0
    var tag: String? = null
    var label: String? = null

    /**
     * Passing this graph as lastVisited does not stop the climb: a miss here goes to each ancestor
     * in turn, and each one checks only its own direct children.
     */
    fun findById(id: Int): Destination? = findNode(id, node, null, false)

    /**
     * Returns the first child whose route equals or matches [str]; if none matches and
     * [isSelf] is set, searches the parent graph.
     */
    fun findByName(str: String, isSelf: Boolean): Destination? {
        var matchingNode: Destination? = null
        for (destination in ReadOnlyIterator(this.nodeMap)) {
            // A child matches on an equal label or on a non-null matchRoute result; the first hit
            // in iteration order wins.
            if (destination.routeState.label == str || destination.routeState.matchRoute(str) != null) {
                matchingNode = destination
                break
            }
        }
        val headInfo = matchingNode
        if (headInfo == null && isSelf) {
            val parent = this.node.parent ?: return null
            val parentFinder = parent.graphState
            // A blank name is never forwarded to the parent, though it was still compared against
            // this graph's children.
            if (str.isBlank()) return null
            return parentFinder.findByName(str, true)
        }
        return headInfo
    }

    /**
     * lastVisited is the graph this call came from, and it is skipped both when descending and
     * when climbing. When lastCalledDestination is given, a direct hit is accepted only if it
     * equals that destination and has the same parent. searchParent controls descent into child
     * graphs, not the climb to the parent.
     */
    fun findNode(resId: Int, lastVisited: Destination?, lastCalledDestination: Destination?, searchParent: Boolean): Destination? {
        val currentNode = this.nodeMap
        val headState = ArgumentAccess.getArgument(currentNode, resId)
        var interrupt: Destination? = headState

        if (lastCalledDestination != null) {
            if (interrupt == lastCalledDestination && headState?.parent == lastCalledDestination.parent) {
                return headState
            }
            // With a target given, a direct hit that is not that target is thrown away, so the
            // search continues past it.
            interrupt = null
        } else {
            if (headState != null) return headState
        }

        val node = this.node
        if (searchParent) {
            for (child in ReadOnlyIterator(currentNode)) {
                val nodeChild = child
                // Only child graphs are entered, and never the one just left; the recursive call
                // passes this graph as lastVisited.
                interrupt = if (nodeChild !is DestinationGraph || nodeChild == lastVisited) {
                    null
                } else {
                    nodeChild.graphState.findNode(resId, node, lastCalledDestination, true)
                }
                if (interrupt != null) {
                    break
                }
            }
        }

        return if (interrupt == null) {
            val parent = node.parent
            // The climb keeps the same searchParent value, so a descending search also descends
            // into the ancestors' other children.
            if (parent != null && parent != lastVisited) {
                parent.graphState.findNode(resId, node, lastCalledDestination, searchParent)
            } else {
                null
            }
        } else {
            interrupt
        }
    }

    /**
     * Returns the best deep link match among [launchMode], the children other than
     * [previousDestination], and, if [composable] is set, the parent graph.
     */
    fun mergeResults(launchMode: NavMatch?, provided: NavRequest, composable: Boolean, previousDestination: Destination): NavMatch? {
        val children = ArrayList<NavMatch>()
        for (node in this.node) {
            // Every child except previousDestination is asked for a match.
            val theirMatch = if (node != previousDestination) node.matchDeepLink(provided) else null
            if (theirMatch != null) {
                children.add(theirMatch)
            }
        }
        // maxOrNull uses NavMatch's ordering, so the greatest match counts as best, and an empty
        // list gives null.
        val bestChildMatch = children.maxOrNull()
        val fallback = this.node.parent
        // listOfNotNull drops the null candidates; if all three are null, the result is null.
        return listOfNotNull(
            launchMode,
            bestChildMatch,
            if (fallback != null && composable && fallback != previousDestination) {
                fallback.matchDeepLinkExcluding(provided, this.node)
            } else {
                null
            }
        ).maxOrNull()
    }
}
