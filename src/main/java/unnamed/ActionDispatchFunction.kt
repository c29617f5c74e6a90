package unnamed

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.contextmenu.ContextMenuScope
import androidx.compose.foundation.contextmenu.ContextMenuState
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.text.KeyCommand
import androidx.compose.foundation.text.TextFieldDelegate
import androidx.compose.foundation.text.TextFieldKeyInput
import androidx.compose.foundation.text.contextmenu.builder.TextContextMenuBuilderScope
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionStateKt
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState_androidKt
import androidx.compose.foundation.text.selection.MouseSelectionObserver
import androidx.compose.foundation.text.selection.SelectionAdjustment
import androidx.compose.foundation.text.selection.SelectionGesturesKt
import androidx.compose.foundation.text.selection.TextFieldPreparedSelection
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.foundation.text.selection.TextFieldSelectionManagerKt
import androidx.compose.foundation.text.selection.TextFieldSelectionManager_androidKt
import androidx.compose.material3.OutlinedTextFieldKt
import androidx.compose.material3.SearchBarDefaults
import androidx.compose.material3.SearchBarState
import androidx.compose.material3.SwipeToDismissBoxState
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.TextFieldLabelPosition
import androidx.compose.material3.TimePickerKt
import androidx.compose.material3.internal.TextFieldImplKt
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.text.input.EditProcessor
import androidx.compose.ui.unit.Density
import coil.compose.AsyncImagePainter
import coil.compose.UtilsKt
import com.selrotec.NativeSelectFilmRollActivity
import com.selrotec.data.model.WebDAVAccountItem
import com.selrotec.data.webdav.WebDAVAccountStore
import com.google.gson.Gson
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/** Several lambda bodies in one class; [branch] selects the one that runs. */
class ActionDispatchFunction(@JvmField val target: Any?, @JvmField val state: Any?, @JvmField val extra: Any?, @JvmField val branch: Byte) : Function1<Any?, Any?> {
    /**
     * Each branch casts the three fields to its own types, so an instance only works for the
     * branch it was built for; a mismatch throws ClassCastException.
     */
    override fun invoke(it: Any?): Any? = when (branch.toInt()) {
        0 -> {
            val resizableHeightView = this.target as ResizableHeightView
            val internalHeight = this.state as MutableIntState
            val minHeight = this.extra as MutableIntState
            val context = it as Context
            // The view itself is returned, after both listeners are attached.
            resizableHeightView.content.setOnHeightChanged(HandleStateListener(resizableHeightView, internalHeight, 19.toByte()))
            resizableHeightView.onHeightSet = IntStateUpdater(minHeight, 4.toByte())
            resizableHeightView
        }
        1 -> {
            val activity = this.target as NativeSelectFilmRollActivity
            val rollId = this.state as String
            val update = this.extra as FilmRollUpdate
            val id = it as String
            // The stored state for rollId is replaced by a copy with the new id and an empty map;
            // refreshUi runs afterwards so the UI sees the replacement.
            activity.rollStates[rollId] = FilmRollUpdate.copyOf(update, null, null, null, null, null, id, emptyMap<Any, Any?>(), 31)
            activity.refreshUi()
            Unit
        }
        2 -> {
            val context = this.target as Context
            val path = this.state as String
            val key = this.extra as AccountCredentials
            val deleteFromDisk = it as String
            // Whatever load returns becomes the result of this call.
            ImageCache.load(context, path, key, deleteFromDisk)
        }
        // Branches 3 to 18 only cast and forward, and each helper takes the values in exactly this
        // order.
        3 -> {
            val onDraw = this.target as () -> Unit
            val padding = this.state as PaddingValues
            val alignment = this.extra as Alignment.Horizontal
            val drawScope = it as ContentDrawScope
            OutlinedTextFieldKt.d(onDraw, padding, alignment, drawScope)
        }
        4 -> {
            val query = this.target as String
            val onQueryChange = this.state as SearchBarState
            val onSearch = this.extra as String
            val semantics = it as SemanticsPropertyReceiver
            SearchBarDefaults.h(query, onQueryChange, onSearch, semantics)
        }
        5 -> {
            val mouseSelectionObserver = this.target as MouseSelectionObserver
            val adjustment = this.state as SelectionAdjustment
            val consumed = this.extra as Ref.BooleanRef
            val change = it as PointerInputChange
            SelectionGesturesKt.c(mouseSelectionObserver, adjustment, consumed, change)
        }
        6 -> {
            val density = this.target as Density
            val confirmValueChange = this.state as Function1<*, *>
            val positionalThreshold = this.extra as Function1<*, *>
            val value = it as SwipeToDismissBoxValue
            SwipeToDismissBoxState.Companion.a(value, density, confirmValueChange, positionalThreshold)
        }
        7 -> {
            val photoId = this.target as String
            val metadata = this.state as List<String>
            val returnIdChanged = this.extra as Ref.BooleanRef
            val currentId = it as String
            val gson: Gson = CloudPhotoSync.gson
            // With no matching index the current id is returned unchanged and the flag is left
            // alone.
            val primaryIdIndex = CloudPhotoSync.indexOfReturnId(photoId, currentId, metadata)
            val targetId = if (primaryIdIndex != null) CloudPhotoSync.returnIdFor(photoId, metadata[primaryIdIndex]) else currentId
            // The flag is only ever set to true here, never cleared, so a caller sharing one ref
            // across calls sees whether any id changed.
            if (targetId != currentId) returnIdChanged.element = true
            targetId
        }
        8 -> {
            val processor = this.target as EditProcessor
            val onValueChange = this.state as Function1<*, *>
            val sessionRef = this.extra as Ref.ObjectRef<*>
            val isFocused = it as List<*>
            TextFieldDelegate.Companion.a(processor, onValueChange, sessionRef, isFocused)
        }
        9 -> {
            val labelPosition = this.target as TextFieldLabelPosition
            val isFocused = this.state as State<*>
            val focusedLabelPosition = this.extra as MutableState<*>
            val size = it as Size
            TextFieldImplKt.i(labelPosition, isFocused, focusedLabelPosition, size)
        }
        10 -> {
            val command = this.target as KeyCommand
            val keyInput = this.state as TextFieldKeyInput
            val consumed = this.extra as Ref.BooleanRef
            val selection = it as TextFieldPreparedSelection
            TextFieldKeyInput.g(command, keyInput, consumed, selection)
        }
        11 -> {
            val isFocused = this.target as State<*>
            val manager = this.state as TextFieldSelectionManager
            val contextMenuState = this.extra as ContextMenuState
            val menuScope = it as ContextMenuScope
            TextFieldSelectionManagerKt.g(isFocused, manager, contextMenuState, menuScope)
        }
        12 -> {
            val manager = this.target as TextFieldSelectionManager
            val scope = this.state as CoroutineScope
            val context = this.extra as Context
            val builderScope = it as TextContextMenuBuilderScope
            TextFieldSelectionManager_androidKt.i(manager, scope, context, builderScope)
        }
        13 -> {
            val lastPosition = this.target as Ref.LongRef
            val selectionState = this.state as TextFieldSelectionState
            val lastRawDragPosition = this.extra as Ref.LongRef
            val offset = it as Offset
            TextFieldSelectionState.l(lastPosition, selectionState, lastRawDragPosition, offset)
        }
        14 -> {
            val first = this.target as () -> Unit
            val selectionState = this.state as TextFieldSelectionState
            val second = this.extra as () -> Unit
            val offset = it as Offset
            TextFieldSelectionStateKt.a(first, selectionState, second, offset)
        }
        15 -> {
            val selectionState = this.target as TextFieldSelectionState
            val scope = this.state as CoroutineScope
            val context = this.extra as Context
            val builderScope = it as TextContextMenuBuilderScope
            TextFieldSelectionState_androidKt.d(selectionState, scope, context, builderScope)
        }
        16 -> {
            val firstState = this.target as MutableState<*>
            val anchorBounds = this.state as MutableState<*>
            val popupSize = this.extra as MutableState<*>
            val coordinates = it as LayoutCoordinates
            TimePickerKt.x(firstState, anchorBounds, popupSize, coordinates)
        }
        17 -> {
            val onStart = this.target as Function1<*, *>
            val onSuccess = this.state as Function1<*, *>
            val onError = this.extra as Function1<*, *>
            val painterState = it as AsyncImagePainter.State
            UtilsKt.c(onStart, onSuccess, onError, painterState)
        }
        18 -> {
            val placeholder = this.target as Painter
            val error = this.state as Painter
            val fallback = this.extra as Painter
            val painterState = it as AsyncImagePainter.State
            UtilsKt.b(placeholder, error, fallback, painterState)
        }
        else -> {
            // Every branch value above 18 ends up here.
            val accountId = this.target as String
            val item = this.state as WebDAVAccountItem
            val plaintext = this.extra as String
            val prefs = it as SharedPreferences
            WebDAVAccountStore.storeAccount(accountId, item, plaintext, prefs)
        }
    }
}
