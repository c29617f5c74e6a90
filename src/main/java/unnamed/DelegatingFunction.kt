package unnamed

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.ScrollableNode
import androidx.compose.foundation.gestures.ScrollingLogic
import androidx.compose.foundation.text.SecureTextFieldController
import androidx.compose.foundation.text.TextFieldScrollKt
import androidx.compose.foundation.text.TextFieldScrollerPosition
import androidx.compose.foundation.text.contextmenu.builder.TextContextMenuBuilderScope
import androidx.compose.foundation.text.contextmenu.modifier.TextContextMenuModifierKt
import androidx.compose.foundation.text.input.internal.TextFieldCoreModifierNode
import androidx.compose.foundation.text.selection.MouseSelectionObserver
import androidx.compose.foundation.text.selection.SelectionGesturesKt
import androidx.compose.material3.SearchBarKt
import androidx.compose.material3.SearchBarState
import androidx.compose.material3.TextKt
import androidx.compose.material3.WideNavigationRailStateImpl
import androidx.compose.material3.WideNavigationRailValue
import androidx.compose.runtime.SnapshotMutableDoubleStateImpl
import androidx.compose.runtime.SnapshotMutableFloatStateImpl
import androidx.compose.runtime.SnapshotMutableIntStateImpl
import androidx.compose.runtime.SnapshotMutableLongStateImpl
import androidx.compose.runtime.SnapshotMutableStateImpl
import androidx.compose.runtime.snapshots.SnapshotStateObserver
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLinkStyles
import com.selrotec.data.local.entity.FilmRollEntity
import kotlin.Unit
import kotlin.io.TextStreamsKt
import kotlin.jvm.internal.TypeReference
import kotlin.reflect.KTypeProjection
import kotlin.sequences.`SequencesKt___SequencesKt$minus$2`

/**
 * One class stands in for many one-argument lambdas. kind picks the call, and target is the
 * captured receiver that each branch casts to the type it expects.
 */
class DelegatingFunction(
    private val kind: Byte,
    private val target: Any,
) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? =
        when (kind.toInt()) {
            0 -> ScrollState.e(target as ScrollState, p1 as Float)
            1 -> ScrollableNode.c(target as ScrollableNode, p1 as LayoutCoordinates)
            2 -> ScrollingLogic.a(target as ScrollingLogic, p1 as Offset)
            3 -> SearchBarKt.B(target as SearchBarState, p1 as LayoutCoordinates)
            4 -> SecureTextFieldController.a(target as SecureTextFieldController, p1 as FocusState)
            5 -> SelectionGesturesKt.a(target as MouseSelectionObserver, p1 as PointerInputChange)
            6 -> `SequencesKt___SequencesKt$minus$2`.a(target as Array<Any?>, p1)
            7 -> {
                val descriptor = target as ElementListDescriptor
                val i = p1 as Int
                // Example: name "id" with serial name "kotlin.Int" at index 0 gives "id:
                // kotlin.Int". An index outside either list throws.
                descriptor.elementNames[i] + ": " + descriptor.elementDescriptors[i].serialName
            }
            8 -> SnapshotMutableDoubleStateImpl.a(target as SnapshotMutableDoubleStateImpl, p1 as Double)
            9 -> SnapshotMutableFloatStateImpl.a(target as SnapshotMutableFloatStateImpl, p1 as Float)
            10 -> SnapshotMutableIntStateImpl.a(target as SnapshotMutableIntStateImpl, p1 as Int)
            11 -> SnapshotMutableLongStateImpl.a(target as SnapshotMutableLongStateImpl, p1 as Long)
            12 -> SnapshotMutableStateImpl.a(target as SnapshotMutableStateImpl, p1)
            13 -> SnapshotStateObserver.c(target as SnapshotStateObserver, p1)
            14 -> (target as SyncRepository).processFilmRoll(p1 as FilmRollEntity)
            15 -> TextContextMenuModifierKt.b(target as TextContextMenuBuilderScope, p1 as Function1<*, *>)
            16 -> TextFieldCoreModifierNode.a(target as TextFieldCoreModifierNode, p1 as LayoutCoordinates)
            17 -> TextFieldScrollKt.a(target as TextFieldScrollerPosition, p1 as Float)
            18 -> TextKt.g(target as TextLinkStyles, p1 as AnnotatedString.Range<*>)
            // Argument order is reversed here: the incoming string comes first and the captured
            // list second.
            19 -> TextStreamsKt.a(p1 as String, target as ArrayList<String>)
            20 -> {
                val triple = target as TripleValueSerializer
                val element = p1 as ElementsBuilder
                // Elements are added as first, second, third, and this order fixes their indices
                // in the descriptor.
                element.addElement("first", triple.firstSerializer.descriptor)
                element.addElement("second", triple.secondSerializer.descriptor)
                element.addElement("third", triple.thirdSerializer.descriptor)
                // Returns Unit so the builder lambda still yields a value.
                Unit
            }
            21 -> TypeReference.a(target as TypeReference, p1 as KTypeProjection)
            else -> WideNavigationRailStateImpl.Companion.b(target as AnimationSpec<*>, p1 as WideNavigationRailValue)
        }
}
