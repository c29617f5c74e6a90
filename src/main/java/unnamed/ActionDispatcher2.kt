package unnamed

import kotlin.jvm.internal.Ref

/**
 * Deferred actions picked by [kind]: 13 closes a tag sheet and hands the edited list on, 20 runs
 * once a photo's info sheet is hidden (ModelStateRefresher 20 saves its notes), 21 reloads a pager page.
 */
class ActionDispatcher2(val first: Any?, val second: Any?, val third: Any?, val kind: Byte) : () -> Unit {
    override fun invoke() {
        when (kind.toInt()) {
            13 -> {
                val sheetRef = first as Ref.ObjectRef<*>
                @Suppress("UNCHECKED_CAST")
                val onSave = second as (Any?) -> Any?
                val items = third as List<*>
                (sheetRef.element as? DeferredViewAction)?.runIfEnabled()
                onSave(items.toList())
            }
            20 -> ModelStateRefresher(first, second, third, 20).invoke()
            else -> {
                @Suppress("UNCHECKED_CAST")
                (second as () -> Unit).invoke()
            }
        }
    }
}
