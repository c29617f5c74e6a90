package unnamed

import kotlin.jvm.internal.Ref

/**
 * Forwards its argument together with [ref] to one of two library callbacks, chosen by [kind].
 */
class SelectionPredicate(val ref: Ref.BooleanRef, val kind: Byte) : Function1<Any?, Any?> {
    override fun invoke(arg: Any?): Any? {
        return when (kind.toInt()) {
            // Kind 0 expects a TraversableNode and any other kind a SelectableInfo; a mismatched
            // argument throws ClassCastException.
            0 -> throw UnsupportedOperationException("library-internal: androidx.compose.foundation.a")
            else -> throw UnsupportedOperationException("library-internal: androidx.compose.foundation.text.selection.a")
        }
    }
}
