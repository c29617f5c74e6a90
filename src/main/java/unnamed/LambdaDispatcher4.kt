package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.compose.foundation.content.ReceiveContentNode
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RulerAlignmentKt
import androidx.compose.foundation.lazy.LazyListPrefetchStrategy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridIntervalContent
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.foundation.text.input.internal.RecordingInputConnection
import androidx.compose.material3.DrawerState
import androidx.compose.material3.NavigationDrawerKt
import androidx.compose.material3.internal.FloatProducer
import androidx.compose.material3.pulltorefresh.PullToRefreshKt
import androidx.compose.runtime.ControlledComposition
import androidx.compose.runtime.MovableContentState
import androidx.compose.runtime.MovableContentStateReference
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.saveable.RememberSaveableKt
import androidx.compose.runtime.saveable.Saver
import androidx.compose.ui.draganddrop.DragAndDropEvent
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.text.input.EditCommand
import androidx.compose.ui.unit.Density
import androidx.recyclerview.widget.RecyclerView

import com.selrotec.NativeBaiduAuthActivity
import com.selrotec.NativeCameraPickerActivity
import com.selrotec.NativeCreateFilmRollConfirmActivity
import com.selrotec.NativeWebDAVManageActivity
import com.selrotec.data.model.LocationInfo
import com.selrotec.data.model.Photo
import com.selrotec.ui.gallery.NativeMediaStoreGalleryActivity

import kotlin.text.`MatcherMatchResult$groups$1`

// Runs one of several captured actions, chosen by kind, on the captured target and the argument.
class LambdaDispatcher4(kind: Byte, target: Any?) : Function1<Any?, Any?> {
    /**
     * Selects the branch in invoke: 0 to 28 each have their own branch, and any other value falls
     * to the last branch.
     */
    val kind: Byte

    val target: Any?

    init {
        this.kind = kind
        this.target = target
    }

    /**
     * Only target and kind are kept; second is ignored.
     */
    constructor(target: Any?, second: Any?, kind: Byte)
        : this(kind, target) {
    }

    /**
     * Each branch casts target and the argument to fixed types, so a kind paired with the wrong
     * objects throws ClassCastException. Branches with no value return Unit.
     */
    override fun invoke(lambda: Any?): Any? {
        return when (kind.toInt()) {
            0 -> LazyListState.Companion
                .d(target as LazyListPrefetchStrategy, lambda as List<*>)
            1 -> LazyStaggeredGridIntervalContent.f(target as StaggeredGridItemSpan, lambda as Int)
            2 -> LazyStaggeredGridState.c(target as LazyStaggeredGridState, lambda as Float)
            3 -> `MatcherMatchResult$groups$1`.b(target as `MatcherMatchResult$groups$1`, lambda as Int)
            4 -> MovableContentState.a(target as MovableContentState, lambda as MovableContentStateReference)
            5 -> {
                (target as CompletionSink).complete(null)
                Unit
            }
            6 -> {
                val activity = target as NativeBaiduAuthActivity
                val code = lambda as String
                // Handle the authorization code only once
                if (!activity.authRequested) {
                    activity.authRequested = true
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
                activity.homeViewModel.value
                val homeCameraId = HomeViewModel.homeCameraId
                activity.homeViewModel.value
                val homeCameraName = HomeViewModel.homeCameraName
                // Null camera id or name are sent as empty strings, so both extras are always
                // present as String.
                val intent = Intent(activity, NativeCreateFilmRollConfirmActivity::class.java)
                    .putExtra("com.selrotec.extra.CREATE_ROLL_CONFIRM_MODEL_ID", modelId)
                    .putExtra("com.selrotec.extra.CREATE_ROLL_CONFIRM_HOME_CAMERA_ID", homeCameraId ?: "")
                    .putExtra("com.selrotec.extra.CREATE_ROLL_CONFIRM_HOME_CAMERA_NAME", homeCameraName ?: "")
                activity.startActivity(intent)
                Unit
            }
            8 -> {
                (target as ListTopPaddingTarget).setListTopPadding(lambda as Int)
                Unit
            }
            9 -> {
                val info = target as LocationInfo
                val photo = lambda as Photo
                // Returns a new Photo with only location replaced; the passed photo is left as is.
                photo.copy(location = info)
            }
            10 -> {
                val source = target as EntryListSource
                val index = lambda as Int
                // The index is not range-checked; an out-of-range index throws.
                EntryListSource.describe(source.entries[index] as ListEntry)
            }
            11 -> {
                val layout = target as FrameLayout
                // The context argument is only cast. Every call returns the same layout instance.
                lambda as Context
                layout
            }
            12 -> {
                val context = target as Context
                val url = lambda as String
                // Any failure to start the view intent, including no app to handle the URL, is
                // ignored and Unit is returned.
                try {
                    context.startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))
                } catch (e: Exception) {
                }
                Unit
            }
            13 -> {
                val activity = target as NativeMediaStoreGalleryActivity
                val items = lambda as List<*>
                activity.onMediaPicked(items)
                Unit
            }
            14 -> {
                val view = target as RecyclerView
                val holder = lambda as ViewContainerHolder
                // The view must not already have a parent, or addView throws.
                holder.container.addView(view)
                Unit
            }
            15 -> {
                val activity = target as NativeWebDAVManageActivity
                val layout = lambda as LinearLayout
                NativeWebDAVManageActivity.addSettingRow(
                    activity, layout, "\u914d\u7f6e WebDAV \u670d\u52a1\u5668", null, null,
                    null, null, WebDavManageAction(activity, 2.toByte()), 508
                )
                Unit
            }
            16 -> NavigationDrawerKt.B(target as DrawerState, lambda as Density)
            17 -> {
                val navigator = target as RouteNavigator
                val entry = lambda as BackStackRecord
                val destination = entry.destination
                val arguments = entry.arguments
                // Returns null when the entry has no destination or navigate returns null. If the
                // navigator keeps the same destination, the original entry is returned. Otherwise
                // a new entry is created for the returned destination with its default arguments
                // applied to the entry's arguments.
                var result: Any? = null
                if (destination != null) {
                    arguments.read()
                    val navigated = navigator.navigate(destination)
                    if (navigated != null) {
                        result = if (navigated == destination) {
                            entry
                        } else {
                            navigator.state().createEntry(navigated, navigated.withDefaultArguments(arguments.read()))
                        }
                    }
                }
                result
            }
            18 -> {
                val source = target as AnnotatedDescriptorSource
                val builder = lambda as DescriptorBuilder
                builder.annotations = source.annotations
                Unit
            }
            19 -> PaddingKt.e(target as PaddingValues, lambda as InspectorInfo)
            20 -> {
                val descriptor = target as IndexedDescriptor
                val index = lambda as Int
                // Gives "name: serialName" for the element at index, such as "id: kotlin.Int".
                descriptor.elementNames[index] + ": " + descriptor.elementDescriptor(index).serialName()
            }
            21 -> {
                val source = target as PolymorphicDescriptorSource
                val builder = lambda as DescriptorBuilder
                // The "type" element is added before "value", so it is element 0 and "value" is
                // element 1.
                DescriptorBuilder.element(builder, "type", StringSerializerHolder.descriptor)
                // For a base class named Shape this gives
                // "kotlinx.serialization.Polymorphic<Shape>".
                val name = "kotlinx.serialization.Polymorphic<" + source.baseClass.simpleName + ">"
                val kind = ContextualKind.INSTANCE
                val typeParameters = arrayOf<ElementDescriptor>()
                var result: Any? = null
                if (!name.isBlank()) {
                    if (kind != StructureKinds.CLASS) {
                        // The value descriptor is built from an empty builder, so it has zero
                        // elements and no type parameters.
                        val valueBuilder = DescriptorBuilder(name)
                        DescriptorBuilder.element(
                            builder, "value",
                            BuiltSerialDescriptor(name, kind, valueBuilder.elementNames.size, typeParameters.toList(), valueBuilder)
                        )
                        // Annotations are copied only after both elements are added. On a blank
                        // name or a CLASS kind, Errors.fail runs instead and the builder gets no
                        // "value" element.
                        builder.annotations = source.annotations
                        result = Unit
                    } else {
                        Errors.fail("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead")
                    }
                } else {
                    Errors.fail("Blank serial names are prohibited")
                }
                result
            }
            22 -> PullToRefreshKt.e(target as FloatProducer, lambda as SemanticsPropertyReceiver)
            23 -> ReceiveContentNode.a(target as ReceiveContentNode, lambda as DragAndDropEvent)
            24 -> Recomposer.d(target as ControlledComposition, lambda)
            25 -> Recomposer.h(target as Recomposer, lambda as Throwable)
            26 -> RecordingInputConnection.a(target as RecordingInputConnection, lambda as EditCommand)
            27 -> RememberSaveableKt.a(target as Saver<*, *>, lambda as MutableState<*>)
            28 -> {
                val holder = target as LayerHolder
                val scope = lambda as DrawScope
                scope.drawLayer(holder.layer)
                Unit
            }
            else -> RulerAlignmentKt.d(target as Measurable, lambda as Placeable.PlacementScope)
        }
    }
}
