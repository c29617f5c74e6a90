/*
 * Adds each collected destination to the graph's child table by id. It rejects destinations that
 * have neither id nor route, that reuse the graph's own route or id, or that already belong to
 * another graph. After the children are placed, it sets the fixed start route and its hashed id on
 * the graph.
 */
package unnamed

/**
 * Builds the navigation graph from the collected destinations and sets
 * "filmroll_list" as its start destination.
 */
class GraphBuilder(val provider: NavigatorRegistry) :
    DestinationBuilder(provider.getNavigator(ReflectUtils.toKClass(GraphNavigator::class.java)), null) {

    val destinations = ArrayList<Destination?>()

    /**
     * Returns null right after any failed check rather than a partial graph. Destinations are
     * handled in list order, so a later one whose id is already taken replaces the earlier one.
     */
    fun buildGraph(): DestinationGraph? {
        val graph = super.build() as DestinationGraph
        val nodes = graph.nodes
        for (destination in destinations) {
            if (destination == null) {
                continue
            }
            val key = destination.key
            val children = nodes.children
            val owner = nodes.graph
            val ownerKey = owner.key
            val id = key.id
            val route = key.route as String?
            if (id == 0 && route == null) {
                Checks.requireFailed("Destinations must have an id or route. Call setId(), setRoute(), or include an android:id or app:route in your navigation XML.")
                return null
            }
            val ownerRoute = ownerKey.route as String?
            if (ownerRoute != null && route == ownerRoute) {
                ErrorFormat.fail("Destination ", destination, " cannot have the same route as graph ", owner)
                return null
            }
            if (id != ownerKey.id) {
                val existing = SparseLookup.get(children, id) as Destination?
                if (existing === destination) {
                    continue
                }
                // Only parentless destinations are inserted. A previous occupant of the id is
                // detached by clearing its parent before the new one takes the slot.
                if (destination.parent == null) {
                    if (existing != null) {
                        existing.parent = null
                    }
                    destination.parent = owner
                    children.put(key.id, destination)
                    continue
                }
                Checks.checkFailed("Destination already has a parent set. Call NavGraph.remove() to remove the previous parent.")
                return null
            }
            ErrorFormat.fail("Destination ", destination, " cannot have the same id as graph ", owner)
            return null
        }
        val root = nodes.graph
        if ("filmroll_list" != root.key.route as String?) {
            if (!"filmroll_list".isBlank()) {
                // The start id is derived from the route's deep-link form.
                nodes.startId = "android-app://androidx.navigation/".plus("filmroll_list").hashCode()
                nodes.startRoute = "filmroll_list"
            } else {
                Checks.requireFailed("Cannot have an empty start destination route")
            }
        } else {
            ErrorFormat.fail("Start destination ", "filmroll_list", " cannot use the same route as the graph ", root)
        }
        return graph
    }
}
