/*
 * A load-more trigger that does nothing when the key in attributes is null, when value is false or
 * when attribute is already true. Otherwise it starts LoadPhotoTextCoroutine in coroutineScope,
 * passing the key and the same state holders.
 */
package unnamed

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class LoadMoreReference(
    private val coroutineScope: CoroutineScope,
    private val attributes: MutableState<String?>,
    private val value: MutableState<Boolean>,
    private val attribute: MutableState<Boolean>,
    private val viewModel: FilmRollViewModel,
    private val msg: MutableState<Any?>,
) : () -> Unit {
    override fun invoke() {
        val currentKey = attributes.value ?: return
        if (!(value.value) || attribute.value) return
        coroutineScope.async {
            viewModel.LoadPhotoTextCoroutine(currentKey, attribute, msg, attributes, value)
        }
    }
}
