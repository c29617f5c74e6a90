/*
 * Routes a one-argument call to an action chosen by a byte kind, casting the captured target and
 * the argument to the types that kind expects. Kinds 3 and 5 to 15 do real work: looking up a
 * match group, completing a deferred, starting authorization, opening screens, copying a photo
 * with a location, describing a list entry, returning or attaching views and adding a settings
 * row. Every other kind throws UnsupportedOperationException. A target or argument of the wrong
 * type for its kind fails at the cast with ClassCastException.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.selrotec.NativeBaiduAuthActivity
import com.selrotec.NativeCameraPickerActivity
import com.selrotec.NativeCreateFilmRollConfirmActivity
import com.selrotec.NativeWebDAVManageActivity
import com.selrotec.data.model.LocationInfo
import com.selrotec.data.model.Photo
import com.selrotec.ui.gallery.NativeMediaStoreGalleryActivity
import kotlinx.coroutines.CompletableDeferred

// Runs one of several captured actions, chosen by kind, on the captured target and the argument.
class LambdaDispatcher4(kind: Byte, target: Any?) : Function1<Any?, Any?> {
    val kind: Byte

    val target: Any?

    init {
        this.kind = kind
        this.target = target
    }

    /**
     * This constructor ignores second and keeps only kind and target.
     */
    constructor(target: Any?, second: Any?, kind: Byte)
        : this(kind, target) {
    }

    override fun invoke(lambda: Any?): Any? {
        // The byte is widened to Int to match the cases, so a negative kind falls through to else.
        return when (kind.toInt()) {
            0 -> throw UnsupportedOperationException("library-internal: LazyListState.Companion.d")
            1 -> throw UnsupportedOperationException("library-internal: LazyStaggeredGridIntervalContent.f")
            2 -> throw UnsupportedOperationException("library-internal: LazyStaggeredGridState.c")
            // Returns the group at that index, or null if that group did not take part in the
            // match; an index past the last group throws.
            3 -> (target as MatchGroupCollection)[lambda as Int]
            4 -> throw UnsupportedOperationException("library-internal: MovableContentState.a")
            // complete has no effect if the deferred is already done; the branch returns Unit
            // either way.
            5 -> {
                (target as CompletableDeferred<Any?>).complete(null)
                Unit
            }
            6 -> {
                val activity = target as NativeBaiduAuthActivity
                val code = lambda as String
                // Handle the authorization code only once
                if (!activity.authRequested) {
                    activity.authRequested = true
                    // The job runs in the scope LifecycleScopes gives for this activity; the flag
                    // is set before launching, so a second code that arrives before the job
                    // finishes is ignored.
                    CoroutineLauncher.launch(
                        LifecycleScopes.scopeOf(activity), null, null,
                        BaiduAuthCodeJob(activity, code, null), 3
                    )
                }
                Unit
            }
            7 -> {
                val activity = target as NativeCameraPickerActivity
                val modelId = lambda as String
                // The value is read and discarded; the camera id and name themselves come from
                // fields on HomeViewModel.
                activity.homeViewModel.value
                val homeCameraId = HomeViewModel.homeCameraId
                activity.homeViewModel.value
                val homeCameraName = HomeViewModel.homeCameraName
                // A null camera id or name is sent as an empty string, so the confirm screen
                // always gets both extras.
                val intent = Intent(activity, NativeCreateFilmRollConfirmActivity::class.java)
                    .putExtra("com.selrotec.extra.CREATE_ROLL_CONFIRM_MODEL_ID", modelId)
                    .putExtra("com.selrotec.extra.CREATE_ROLL_CONFIRM_HOME_CAMERA_ID", homeCameraId ?: "")
                    .putExtra("com.selrotec.extra.CREATE_ROLL_CONFIRM_HOME_CAMERA_NAME", homeCameraName ?: "")
                activity.startActivity(intent)
                Unit
            }
            8 -> {
                (target as FilmPickerView).setListTopPadding(lambda as Int)
                Unit
            }
            9 -> {
                val info = target as LocationInfo
                val photo = lambda as Photo
                // Returns a new photo whose shootingLocation is the captured location.
                photo.copy(shootingLocation = info)
            }
            10 -> {
                val source = target as EntryListSource
                val index = lambda as Int
                // The entry at the given index is cast to ListEntry and described.
                EntryListSource.describe(source.entries[index] as ListEntry)
            }
            11 -> {
                val layout = target as FrameLayout
                // The context is only cast and never used; the captured layout is returned as the
                // result.
                lambda as Context
                layout
            }
            12 -> {
                val context = target as Context
                val url = lambda as String
                // Any exception, such as ActivityNotFoundException when no app can open the URL,
                // is swallowed, so the branch still returns Unit.
                try {
                    context.startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))
                } catch (e: Exception) {
                }
                Unit
            }
            13 -> {
                val activity = target as NativeMediaStoreGalleryActivity
                val items = lambda as List<*>
                // The list is passed on as List<*>, and the types of its elements are not checked
                // here.
                activity.onMediaPicked(items)
                Unit
            }
            14 -> {
                val view = target as RecyclerView
                val holder = lambda as HorizontalScrollViewHolder
                // addView throws if the RecyclerView already has a parent.
                holder.container.addView(view)
                Unit
            }
            15 -> {
                val activity = target as NativeWebDAVManageActivity
                val layout = lambda as LinearLayout
                // Adds one row with a fixed title to the given layout, using WebDavManageAction
                // with kind 2 as its action.
                NativeWebDAVManageActivity.addSettingRow(
                    activity, layout, "\u914d\u7f6e WebDAV \u670d\u52a1\u5668", null, null,
                    null, null, WebDavManageAction(activity, 2.toByte()), 508
                )
                Unit
            }
            16 -> throw UnsupportedOperationException("library-internal: NavigationDrawerKt.B")
            17 -> throw UnsupportedOperationException("library-internal: Navigator.navigate")
            18 -> throw UnsupportedOperationException("library-internal: SerialDescriptors.buildSerialDescriptor annotations")
            19 -> throw UnsupportedOperationException("library-internal: PaddingKt.e")
            20 -> throw UnsupportedOperationException("library-internal: PluginGeneratedSerialDescriptor.toString")
            21 -> throw UnsupportedOperationException("library-internal: PolymorphicSerializer.descriptor")
            22 -> throw UnsupportedOperationException("library-internal: PullToRefreshKt.e")
            23 -> throw UnsupportedOperationException("library-internal: ReceiveContentNode.a")
            24 -> throw UnsupportedOperationException("library-internal: Recomposer.d")
            25 -> throw UnsupportedOperationException("library-internal: Recomposer.h")
            26 -> throw UnsupportedOperationException("library-internal: RecordingInputConnection.a")
            27 -> throw UnsupportedOperationException("library-internal: RememberSaveableKt.a")
            28 -> throw UnsupportedOperationException("library-internal: GraphicsLayer drawLayer block")
            else -> throw UnsupportedOperationException("library-internal: RulerAlignmentKt.d")
        }
    }
}
