/*
 * Clears dialog-related state when a dialog is dismissed, and the kind byte picks which target to
 * update. The target must have the type that kind expects, or the cast throws ClassCastException.
 */
package unnamed

import android.content.DialogInterface
import android.graphics.Bitmap

import com.selrotec.NativeDevelopmentOrderActivity
import com.selrotec.NativePhotoDetailActivity

import kotlin.jvm.internal.Ref

class DialogDismissListener(
    private val kind: Byte,
    private val target: Any,
) : DialogInterface.OnDismissListener {
    override fun onDismiss(d: DialogInterface?) {
        when (kind.toInt()) {
            0 -> {
                (target as NativeDevelopmentOrderActivity).sizeDialog = null
            }

            1 -> {
                (target as LazyActionRunner).invoke()
            }

            2 -> {
                (target as LocationPickerView).permissionDialog = null
            }

            3 -> {
                @Suppress("UNCHECKED_CAST")
                val ref = target as Ref.ObjectRef<Bitmap?>
                // Recycles the held bitmap before dropping the reference, and skips a null
                // element.
                ref.element?.recycle()
                ref.element = null
            }

            else -> {
                (target as NativePhotoDetailActivity).activeDialog = null
            }
        }
    }
}
