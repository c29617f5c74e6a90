/*
 * A ListTransformer that ignores its input and always yields one fixed SessionBridge.
 */
package unnamed

class SingleValueResolver(val delegate: SessionBridge) : ListTransformer() {
    /**
     * The list is never read, so any list, even an empty one, gives back the same delegate.
     */
    override fun transform(list: List<SessionBridge?>): SessionBridge {
        return delegate
    }

    /**
     * Two resolvers are equal when their delegates are equal; hashCode uses the same delegate,
     * which keeps the two consistent.
     */
    override fun equals(other: Any?): Boolean {
        return other is SingleValueResolver && other.delegate == delegate
    }

    override fun hashCode(): Int {
        return delegate.hashCode()
    }

}
