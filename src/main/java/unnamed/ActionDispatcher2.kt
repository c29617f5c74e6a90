package unnamed

import com.selrotec.NativePhotoDetailActivity
import com.selrotec.data.model.Photo
import kotlin.jvm.internal.Ref

/**
 * Deferred actions picked by [kind]: 13 closes a tag sheet and hands the edited list on, 20 shows
 * a photo's edits once its info sheet is hidden, 21 reloads a pager page.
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
            20 -> {
                val photoRef = second as Ref.ObjectRef<*>
                val activity = third as NativePhotoDetailActivity
                (photoRef.element as? Photo)?.let(activity::bindCurrentPhoto)
                activity.refreshInfo()
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                (second as () -> Unit).invoke()
            }
        }
    }
}
