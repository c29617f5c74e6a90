/*
 * Pairs a back-press callback with an optional lifecycle owner so the pair can serve as a key.
 * Equality and hashing use both fields, so two instances holding the same callback and owner count
 * as one key.
 */
package unnamed

import androidx.lifecycle.LifecycleOwner

/** [OnBackPressedCallback] key, with the optional owner it belongs to. */
class OnBackPressedCallbackInfo(
    val owner: LifecycleOwner?,
    val callback: OnBackPressedCallback
) : BackHandlerKey() {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is OnBackPressedCallbackInfo) {
            return false
        }
        if (callback != other.callback) {
            return false
        }
        if (owner != other.owner) {
            return false
        }
        return true
    }

    /**
     * A null owner adds 0, which leaves callback.hashCode() * 31.
     */
    override fun hashCode(): Int = callback.hashCode() * 31 + (owner?.hashCode() ?: 0)

    override fun toString(): String = "OnBackPressedCallbackInfo(callback=$callback, owner=$owner)"
}
