/*
 * Runs one of several small actions chosen by the branch byte, each working on the three captured
 * values plus the call argument. Branch 0 wires height callbacks into a resizable view and returns
 * it. Branch 1 replaces one roll's entry in the activity's roll state map and redraws. Branch 2
 * hands a file to the image cache and returns the cache's result. Branch 7 maps a photo id to a
 * return id and records any change in a shared flag, and the final branch stores a WebDAV account
 * in the given preferences.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableIntState
import com.selrotec.NativeSelectFilmRollActivity
import com.selrotec.data.model.WebDAVAccountItem
import com.selrotec.data.webdav.WebDAVAccountStore
import com.google.gson.Gson
import kotlin.jvm.internal.Ref

/** Several lambda bodies in one class; [branch] selects the one that runs. */
class ActionDispatchFunction(@JvmField val target: Any?, @JvmField val state: Any?, @JvmField val extra: Any?, @JvmField val branch: Byte) : Function1<Any?, Any?> {
    /**
     * Each branch casts the captured fields and the argument to its own types, so a caller that
     * builds an instance with the wrong branch byte or wrong field types gets a ClassCastException
     * here.
     */
    override fun invoke(it: Any?): Any? = when (branch.toInt()) {
        0 -> {
            val resizableHeightView = this.target as ResizableHeightView
            val internalHeight = this.state as MutableIntState
            val minHeight = this.extra as MutableIntState
            val context = it as Context
            resizableHeightView.content.setOnHeightChanged(HandleStateListener(resizableHeightView, internalHeight, 19.toByte()))
            resizableHeightView.onHeightSet = IntStateUpdater(minHeight, 4.toByte())
            resizableHeightView
        }
        1 -> {
            val activity = this.target as NativeSelectFilmRollActivity
            val rollId = this.state as String
            val update = this.extra as FilmRollUpdate
            val id = it as String
            // The stored entry is a copy of the captured update with the new id and an empty map
            // passed in, and nulls in the other slots.
            activity.rollStates[rollId] = FilmRollUpdate.copyOf(update, null, null, null, null, null, id, emptyMap<Any, Any?>(), 31)
            // The UI is redrawn only after the map write, so the redraw reads the new entry.
            activity.refreshUi()
            Unit
        }
        2 -> {
            val context = this.target as Context
            val path = this.state as String
            val key = this.extra as ImageSize
            val deleteFromDisk = it as String
            ImageCache.cacheFile(context, path, key, deleteFromDisk)
        }
        3 -> throw UnsupportedOperationException("library-internal: OutlinedTextFieldKt.d")
        4 -> throw UnsupportedOperationException("library-internal: SearchBarDefaults.h")
        5 -> throw UnsupportedOperationException("library-internal: SelectionGesturesKt.c")
        6 -> throw UnsupportedOperationException("library-internal: SwipeToDismissBoxState.Companion.a")
        7 -> {
            val photoId = this.target as String
            val metadata = this.state as List<String>
            // The flag belongs to the caller and is only ever set to true here, never reset, so
            // after several calls it is true if any one call changed an id.
            val returnIdChanged = this.extra as Ref.BooleanRef
            val currentId = it as String
            val gson: Gson = CloudPhotoSync.gson
            val primaryIdIndex = CloudPhotoSync.indexOfReturnId(photoId, currentId, metadata)
            // If a return-id index is found, the result comes from returnIdFor using that metadata
            // entry; if none is found, the current id comes back unchanged.
            val targetId = if (primaryIdIndex != null) CloudPhotoSync.returnIdFor(photoId, metadata[primaryIdIndex]) else currentId
            if (targetId != currentId) returnIdChanged.element = true
            targetId
        }
        8 -> throw UnsupportedOperationException("library-internal: TextFieldDelegate.Companion.a")
        9 -> throw UnsupportedOperationException("library-internal: TextFieldImplKt.i")
        10 -> throw UnsupportedOperationException("library-internal: TextFieldKeyInput.g")
        11 -> throw UnsupportedOperationException("library-internal: TextFieldSelectionManagerKt.g")
        12 -> throw UnsupportedOperationException("library-internal: TextFieldSelectionManager_androidKt.i")
        13 -> throw UnsupportedOperationException("library-internal: TextFieldSelectionState.l")
        14 -> throw UnsupportedOperationException("library-internal: TextFieldSelectionStateKt.a")
        15 -> throw UnsupportedOperationException("library-internal: TextFieldSelectionState_androidKt.d")
        16 -> throw UnsupportedOperationException("library-internal: TimePickerKt.x")
        17 -> throw UnsupportedOperationException("library-internal: UtilsKt.c")
        18 -> throw UnsupportedOperationException("library-internal: UtilsKt.b")
        else -> {
            val accountId = this.target as String
            val item = this.state as WebDAVAccountItem
            val plaintext = this.extra as String
            val prefs = it as SharedPreferences
            WebDAVAccountStore.storeAccount(accountId, item, plaintext, prefs)
        }
    }
}
