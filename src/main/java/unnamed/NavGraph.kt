/*
 * NavGraph is a navigation destination that also holds child destinations in a NodeFinder and can
 * be iterated over them. Deep-link and route lookups take the graph's own match and those of
 * children and, optionally, ancestors, and return the greatest one by NavMatch ordering. Equality,
 * hashing and toString are all built from the NodeFinder's map, start id, label and idName.
 */
package unnamed

open class NavGraph(
    navigatorProvider: NavigatorRegistry
) : NavDestination(navigatorProvider),
    Iterable<NavDestination> {

    /**
     * The finder is built with this graph, so lookups made through it can refer back to the owning
     * graph.
     */
    val graphState = NodeFinder(this)

    companion object {

        const val defaultId = 0
    }

    final override fun matchDeepLink(navDeepLinkRequest: NavRequest): NavMatch? {
        // This differs from findNodeIn only by passing false where that method passes true, and
        // graphState.node instead of a caller-supplied node.
        return graphState.mergeResults(super.matchDeepLink(navDeepLinkRequest), navDeepLinkRequest, false, graphState.node)
    }

    fun findNodeIn(navDeepLinkRequest: NavRequest, lastVisited: NavDestination): NavMatch?{
        return graphState.mergeResults(super.matchDeepLink(navDeepLinkRequest), navDeepLinkRequest, true, lastVisited)
    }

    /**
     * lastVisited keeps the search from walking back the way it came. Children equal to it are
     * skipped, and nested graphs are searched downward only, with this graph as lastVisited. The
     * parent is searched upward with this graph as lastVisited, so it does not descend into this
     * graph again.
     */
    fun findNodeByRoute(route: String,searchParents:Boolean,lastVisited: NavDestination):NavMatch?{
        val graph= graphState.node
        val currentMatch=graph.routeState.m(route)
        val childMatches = ArrayList<NavMatch>()

        for (node in graph) {
            val childMatch = if (node != lastVisited) {
                when (node) {
                    is NavGraph -> node.findNodeByRoute(route,false,graph)
                    else -> node.routeState.m(route)
                }
            } else null

            if (childMatch != null) childMatches.add(childMatch)
        }

        // maxOrNull uses NavMatch's ordering and gives null when no child matched.
        val bestChild=childMatches.maxOrNull()
        val parent=if (searchParents){
            graph.parent?.let{ parent->
                if(parent!=lastVisited){ parent.findNodeByRoute(route,true,graph)}
                else null
            }
        }else null

        // Missing matches are dropped, and the result is null only if the graph itself, its
        // children and its parent all failed.
        return  listOfNotNull(currentMatch,bestChild,parent).maxOrNull()
    }

    final override fun equals(other:Any?):Boolean{
        if(this===other) return true
        if (other==null||other !is NavGraph||!super.equals(other)) return false
        // Besides super-equality, the two nodeMap.e() values and the start ids must match. Each
        // child must also equal the entry the other map gives for that child's routeState.a.
        val graphSeq=graphState.nodeMap.e()
        val otherGraphSeq=other.graphState.nodeMap.e()
        if(graphSeq!=otherGraphSeq) return false
        if(graphState.nodeId!=other.graphState.nodeId) return false
        n83(graphState.nodeMap).asSequence().forEach{
            if(it!=n54.j(other.graphState.nodeMap, it.routeState.a)) return false
        }
        return true
    }

    final override fun hashCode(): Int {
        // The hash is seeded with the start id, then mixes c(i) and the hash of f(i) for each
        // index using 31. For example, id 5 with one entry where c is 2 and f hashes to 7 gives
        // 31*5+2=157, then 31*157+7=4874.
        var result = graphState.nodeId
        val nodes = graphState.nodeMap
        for (i in 0 until nodes.e()) {
            result = 31 * result + nodes.c(i)
            result = 31 * result + nodes.f(i).hashCode()
        }
        return result
    }

    final override fun iterator(): Iterator<NavDestination> {
        // Each call makes a new GraphIterator over the shared finder.
        return GraphIterator(graphState)
    }

    final override fun toString(): String {
        val sb = StringBuilder(super.toString())
        val label = graphState.label
        // Name lookup is tried only for a non-blank label.
        var startDest = if (label != null && !label.isBlank()) graphState.findByName(label, true) else null
        // Fall back to looking the start destination up by its id
        if (startDest == null) {
            startDest = graphState.findById(graphState.nodeId)
        }
        sb.append(" startDestination=")
        // If no destination is found, the label is printed as is, even when blank. Failing that,
        // idName is printed, and failing both, the hex id, so 255 prints "0xff".
        if (startDest == null) {
            when {
                graphState.label != null -> sb.append(graphState.label)
                graphState.idName != null -> sb.append(graphState.idName)
                else -> sb.append("0x" + Integer.toHexString(graphState.nodeId))
            }
        } else {
            sb.append("{")
            sb.append(startDest.toString())
            sb.append("}")
        }
        return sb.toString()
    }
}
