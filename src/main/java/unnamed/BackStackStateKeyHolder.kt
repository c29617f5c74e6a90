/*
 * Keeps a string key for a back-stack entry in a saved-state handle, so that a SaveableStateHolder
 * can drop that entry's saved UI state when the ViewModel is cleared. On construction it reads the
 * key back from the handle's flow map or plain value map. If the stored value has the wrong type,
 * it discards it. If no key is found, it generates a random UUID and writes it to both the
 * observable and the handle. saveableStateHolderRef is lateinit and must be assigned before
 * onCleared runs, or that call throws.
 */
package unnamed

import androidx.compose.runtime.saveable.SaveableStateHolder

import androidx.lifecycle.ViewModel
import java.lang.ref.WeakReference
import java.util.UUID

@Suppress("UNCHECKED_CAST")
class BackStackStateKeyHolder(stateHandle: StateHandle) : ViewModel() {

    private val keyName = "SaveableStateHolder_BackStackEntryKey"

    val stateKey: String

    /**
     * Wraps a WeakReference to the SaveableStateHolder, so this ViewModel does not keep the holder
     * alive after its composition is gone.
     */
    lateinit var saveableStateHolderRef: AnimationRunner2

    init {
        val handle = stateHandle.impl
        val values = handle.values as MutableMap<String, Any?>
        val flows = handle.flows as LinkedHashMap<String, Any?>
        // read the stored key, preferring a live flow value over the plain saved value
        val saved: Any? = try {
            val storedFlow = flows[keyName] as MutableFlowState<*>?
            if (storedFlow != null) {
                (storedFlow as FlowStateImpl<*>).value ?: values[keyName]
            } else {
                values[keyName]
            }
        } catch (ignored: ClassCastException) {
            // A stored value that cannot be cast is removed from the values, providers and flows
            // maps, so the code below treats the key as absent and makes a fresh one.
            values.remove(keyName)
            (handle.providers as LinkedHashMap<String, Any?>).remove(keyName)
            flows.remove(keyName)
            null
        }

        // otherwise create a new key.
        stateKey = saved as String? ?: UUID.randomUUID().toString().also { newKey ->
            if (!SavedStateTypes.supportedTypes.any { (it as Class<*>).isInstance(newKey) }) {
                ErrorUtils.throwForType(newKey.javaClass, "Can't put value with type ", " into saved state")
            }
            // The new key is pushed into an existing observable only when one is already
            // registered under keyName; otherwise only handle.set stores it.
            val stored = stateHandle.observables[keyName]
            var handleFlow: MutableObservableValue<Any>? = null
            if (stored is MutableObservableValue<*>) {
                handleFlow = stored as MutableObservableValue<Any>
            }
            handleFlow?.setValue(newKey)
            handle.set(keyName, newKey)
        }
    }

    override fun onCleared() {
        // Remove this entry's state from the holder, then release the reference.
        val holder = (saveableStateHolderRef.value as WeakReference<*>).get() as SaveableStateHolder?
        holder?.removeState(stateKey)
        (saveableStateHolderRef.value as WeakReference<*>).clear()
    }
}
