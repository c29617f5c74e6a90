package unnamed

/**
 * A no-argument callback; [kind] picks the body:
 * - 1: the "open detail" row of a photo's long-press popup ([target] is the [ActionPopup]);
 * - 9, 15: library bodies (the saved-state handles of a view-model owner, a generated serial
 *   descriptor's hash) that ran only inside those libraries.
 */
class PopupRowClickListener(private val kind: Byte, private val target: Any?) : () -> Any? {
    override fun invoke(): Any? = when (kind.toInt()) {
        1 -> {
            (target as ActionPopup).openDetail()
            Unit
        }
        9 -> throw UnsupportedOperationException("library-internal: SavedStateHandleSupport.savedStateHandlesVM")
        15 -> throw UnsupportedOperationException("library-internal: PluginGeneratedSerialDescriptor.hashCode")
        else -> throw UnsupportedOperationException("PopupRowClickListener kind $kind is not built by any caller")
    }
}
