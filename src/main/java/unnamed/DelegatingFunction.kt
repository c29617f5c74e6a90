/*
 * A single-argument function object that runs one of several operations on target, chosen by kind,
 * which is fixed at construction. Each branch casts target and p1 to the types it needs, so a
 * mismatched pair fails with ClassCastException only when invoke runs. The setter branches write
 * p1 into a Compose state holder and return Unit, while the other branches return the result of
 * their own call.
 */
package unnamed

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.selrotec.data.local.entity.FilmRollEntity
import kotlin.Unit
import kotlinx.serialization.descriptors.SerialDescriptor

class DelegatingFunction(
    private val kind: Byte,
    private val target: Any,
) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? =
        when (kind.toInt()) {
            // Returns the part of the delta that the scroll state actually consumed.
            0 -> (target as ScrollState).dispatchRawDelta(p1 as Float)
            1 -> throw UnsupportedOperationException("library-internal: ScrollableNode.c")
            2 -> throw UnsupportedOperationException("library-internal: ScrollingLogic.a")
            3 -> throw UnsupportedOperationException("library-internal: SearchBarKt.B")
            4 -> throw UnsupportedOperationException("library-internal: SecureTextFieldController.a")
            5 -> throw UnsupportedOperationException("library-internal: SelectionGesturesKt.a")
            // Returns a Boolean that is true when p1 equals any element of the array.
            6 -> (target as Array<Any?>).contains(p1)
            7 -> {
                val descriptor = target as SerialDescriptor
                val i = p1 as Int
                // For element 0 named id, whose descriptor is named kotlin.Int, this yields "id:
                // kotlin.Int".
                descriptor.getElementName(i) + ": " + descriptor.getElementDescriptor(i).serialName
            }
            // Cases 8 to 12 assign p1 to the state's value; p1 must already be the exact boxed
            // type, for example a Double for case 8, or the cast throws.
            8 -> { (target as MutableDoubleState).doubleValue = p1 as Double; Unit }
            9 -> { (target as MutableFloatState).floatValue = p1 as Float; Unit }
            10 -> { (target as MutableIntState).intValue = p1 as Int; Unit }
            11 -> { (target as MutableLongState).longValue = p1 as Long; Unit }
            12 -> { (target as MutableState<Any?>).value = p1; Unit }
            13 -> throw UnsupportedOperationException("library-internal: SnapshotStateObserver.c")
            // Returns whatever processFilmRoll returns for the entity.
            14 -> (target as SyncRepository).processFilmRoll(p1 as FilmRollEntity)
            15 -> throw UnsupportedOperationException("library-internal: TextContextMenuModifierKt.b")
            16 -> throw UnsupportedOperationException("library-internal: TextFieldCoreModifierNode.a")
            17 -> throw UnsupportedOperationException("library-internal: TextFieldScrollKt.a")
            18 -> throw UnsupportedOperationException("library-internal: TextKt.g")
            // Appends the string and returns Unit in place of the Boolean from add.
            19 -> { (target as ArrayList<String>).add(p1 as String); Unit }
            20 -> throw UnsupportedOperationException("library-internal: TripleSerializer.descriptor")
            21 -> throw UnsupportedOperationException("library-internal: TypeReference.a")
            else -> throw UnsupportedOperationException("library-internal: WideNavigationRailStateImpl.Companion.b")
        }
}
