package unnamed

import kotlin.jvm.internal.Ref

class RefBlockLambda<T>(
    private val block: suspend (T) -> Any?,
    private val ref: Ref.ObjectRef<T>,
) : suspend (BlockScope) -> Any? {

    // The lambda's own argument is ignored; the block runs on the captured element.
    override suspend fun invoke(scope: BlockScope): Any? {
        // Read on each call, so later writes to the ref are seen.
        val element = ref.element
        return block(element)
    }
}
