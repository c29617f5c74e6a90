package unnamed

import kotlin.jvm.internal.Ref

// Kind 0 defers to the toolbar provider; the other kinds run [action] and then the function held by [pendingAction].
class ToolbarActionLambda(
    val action: () -> Unit,
    val pendingAction: Ref.ObjectRef<*>,
    val kind: Byte,
) : Function0<Any?> {
    /**
     * This constructor always creates kind 0.
     */
    constructor(pendingAction: Ref.ObjectRef<*>, action: () -> Unit) : this(action, pendingAction, 0)

    override fun invoke(): Any? = when (kind.toInt()) {
        0 -> throw UnsupportedOperationException("library-internal: AndroidTextContextMenuToolbarProvider.a")
        else -> {
            // action runs first. The ref's element is read only afterwards, so a later assignment
            // to the ref takes effect.
            action()
            (pendingAction.element as Function0<*>).invoke()
            Unit
        }
    }
}
