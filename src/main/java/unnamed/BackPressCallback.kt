/*
 * Back handler, enabled from creation, that calls whatever lambda the shared reference holds at
 * the moment of each press.
 */
package unnamed

import androidx.activity.OnBackPressedCallback
import kotlin.jvm.internal.Ref

class BackPressCallback(private val onBack: Ref.ObjectRef<() -> Unit>) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() = onBack.element()
}
