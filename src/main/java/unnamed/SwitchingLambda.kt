/*
 * Implements a one-argument function whose body is chosen by `kind`, with the four `Any?` fields
 * and `flag` holding captured values that each body casts to its own types. Kind 0 binds those
 * values into a prepared statement on the `DatabaseConnection` passed in and runs it once. Kind 2
 * applies a `BindResult` to a photo grid holder, showing a placeholder, a loading or failure
 * state, or the loaded drawable. When it shows the drawable, it records what is displayed in the
 * adapter's per-photo maps and in `DisplayCache`, then notifies the optional activity. The two
 * secondary constructors only reorder their arguments into the primary fields.
 */
package unnamed

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.selrotec.NativePhotoDetailActivity
import com.selrotec.data.model.Photo
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref

/**
 * Several lambdas merged into one class; [kind] selects which body runs.
 */
class SwitchingLambda(
        @JvmField val first: Any?,
        @JvmField val second: Any?,
        @JvmField val third: Any?,
        @JvmField val flag: Boolean,
        @JvmField val fourth: Any?,
        @JvmField val kind: Byte
) : Function1<Any?, Any> {
    /**
     * Each branch casts the fields and `p` without checks, so a mismatched argument throws
     * `ClassCastException`. The handled kinds always return `Unit`.
     */
    override fun invoke(p: Any?): Any {
        when (kind.toInt()) {
            0 -> {
                val sql = first as String
                val id = second as String
                val name = third as String?
                val keys = fourth as List<String>
                val connection = p as DatabaseConnection
                // Placeholders are bound as follows: 1 is the id, 2 is the name or SQL NULL, 3 is
                // the flag as 1 or 0, and each key follows from 4. With two keys they land at 4
                // and 5, so the SQL needs 3 + keys.size placeholders.
                val statement = connection.prepare(sql)
                try {
                    statement.bindText(1, id)
                    if (name == null) {
                        statement.bindNull(2)
                    } else {
                        statement.bindText(2, name)
                    }
                    statement.bindLong(3, if (flag) 1L else 0L)
                    // Remaining keys are bound from the fourth parameter on
                    var index = 4
                    for (key in keys) {
                        statement.bindText(index, key)
                        index++
                    }
                    // The statement is stepped once and its result is discarded.
                    statement.step()
                } finally {
                    // Closing in `finally` releases the statement even when a bind or step throws,
                    // and the exception still propagates to the caller.
                    statement.close()
                }
                return Unit
            }
            1 -> throw UnsupportedOperationException("library-internal: MenuKt.c")
            2 -> {
                // Kind 2 expects the holder, photo, adapter and an optional activity as captured
                // values, and a `BindResult` as the argument.
                val holder = first as PhotoViewHolder2
                val photo = second as Photo
                val adapter = third as PhotoGridAdapter2
                val activity = fourth as NativePhotoDetailActivity?
                val result = p as BindResult
                val imageView = holder.imageView
                val loadingView = holder.loadingView
                val actionView = holder.actionView
                val secondaryActionView = holder.secondaryActionView
                // The holder may have been rebound to another photo meanwhile
                if (holder.boundPhotoId != photo.id) {
                    return Unit
                }
                val drawable = result.drawable
                val openUrl = result.openUrl
                val imageInfo = result.imageInfo
                val asset = result.asset
                // Only ordinals 4 and 5 get their own handling. Every other status falls through
                // to the display path, which needs a drawable.
                when (result.status.ordinal) {
                    4 -> {
                        // When `flag` is true the loading indicator stays hidden.
                        loadingView.visibility = if (flag) View.GONE else View.VISIBLE
                        imageView.setImageDrawable(ColorDrawable(Color.rgb(30, 30, 30)))
                        imageView.setTransform(null)
                        imageView.rotation = 0.0f
                        imageView.animator?.cancel()
                        imageView.resetZoom()
                        imageView.resetZoom()
                        // `post` queues the task on the view's message queue, so it runs after
                        // this call returns rather than immediately.
                        holder.root.post(HolderTask(4, holder))
                        actionView.visibility = View.GONE
                        secondaryActionView.visibility = View.GONE
                        loadingView.visibility = if (flag) View.GONE else View.VISIBLE
                        holder.refresh()
                        // The overlay is bound even though only the dark placeholder is shown.
                        adapter.bindOverlay(holder, photo, imageInfo)
                    }
                    5 -> {
                        val cloudKey = photo.cloudKey
                        // Still waiting when the photo is in the cloud and no url is known yet
                        val awaitingCloud = !cloudKey.isNullOrBlank() &&
                                adapter.resolvedUrls[photo.id].isNullOrBlank() &&
                                adapter.fallbackUrls[photo.id].isNullOrBlank() &&
                                adapter.localUrls[photo.id].isNullOrBlank()
                        if (awaitingCloud) {
                            loadingView.visibility = if (flag) View.GONE else View.VISIBLE
                            actionView.visibility = View.GONE
                            secondaryActionView.visibility = View.GONE
                            imageView.visibility = View.VISIBLE
                        } else {
                            loadingView.visibility = View.GONE
                            imageView.setImageDrawable(null)
                            // When a url is already known or the photo has no cloud key, the
                            // failure state is shown instead of waiting.
                            adapter.bindFailure(holder, photo)
                        }
                        holder.refresh()
                        // The activity receives the image view only while waiting on the cloud.
                        // Otherwise it gets null.
                        activity?.onImageBound(if (awaitingCloud) imageView else null, photo.id)
                    }
                    else -> {
                        // Without a drawable nothing changes, not even the loading view.
                        if (drawable == null) {
                            return Unit
                        }
                        // Stops if the adapter's `isClosed` function reports true. Its result is
                        // cast to Boolean.
                        if (adapter.isClosed.invoke() as Boolean) {
                            return Unit
                        }
                        loadingView.visibility = View.GONE
                        actionView.visibility = View.GONE
                        // Listeners are cleared so that handlers from an earlier binding of this
                        // recycled holder cannot fire.
                        actionView.setOnClickListener(null)
                        secondaryActionView.visibility = View.GONE
                        secondaryActionView.setOnClickListener(null)
                        imageView.visibility = View.VISIBLE
                        imageView.setImageDrawable(drawable)
                        adapter.bindOverlay(holder, photo, imageInfo)
                        // A pending transition forces alpha 0. Otherwise an overlay alpha of 0
                        // hides the background, and any other alpha is applied.
                        if (activity != null && activity.hasPendingTransition(photo.id)) {
                            holder.applyBackground(drawable, 0.0f)
                        } else if (adapter.overlayAlpha(photo, imageInfo) == 0.0f) {
                            holder.setBackgroundVisible(false)
                        } else {
                            holder.applyBackground(drawable, adapter.overlayAlpha(photo, imageInfo))
                        }
                        // The url is chosen in order from `openUrl`, then the asset's resolved
                        // url, then its plain url. If all are null, the method returns before the
                        // caches, `refresh` and `onImageBound` run.
                        val url = openUrl ?: asset?.resolvedUrl ?: asset?.url ?: return Unit
                        // An event is logged only when the url differs from the one last stored
                        // for this photo, and only the first 8 characters of the id are logged.
                        if (adapter.displayedUrls[photo.id] != url) {
                            DebugLog.event(
                                    "displayBound",
                                    "photoId" to photo.id.take(8),
                                    "url" to DebugLog.shorten(url),
                                    "open" to DebugLog.shorten(openUrl),
                                    "assetResolved" to DebugLog.shorten(asset?.resolvedUrl),
                                    "detailHigh" to DebugLog.shorten(adapter.detailHighUrls[photo.id])
                            )
                        }
                        // The maps are written after the comparison above, so that comparison sees
                        // the previous binding's url.
                        adapter.displayedUrls[photo.id] = url
                        adapter.displayedDrawables[photo.id] = drawable
                        adapter.displayedImageInfo[photo.id] = imageInfo
                        // The rotation comes from the adapter's transform for this photo.
                        DisplayCache.record(photo.id, url, adapter.transformFor(photo).rotation, imageInfo)
                        holder.refresh()
                        activity?.onImageBound(imageView, photo.id)
                    }
                }
                return Unit
            }
            3 -> throw UnsupportedOperationException("library-internal: NavBackStackStore.popEntry")
            else -> throw UnsupportedOperationException("library-internal: TextFieldSelectionState.j")
        }
    }

    /**
     * Arguments are stored out of parameter order: `transitionState` goes to `first`,
     * `expandedState` to `second` and `firstState` to `third`.
     */
    constructor(
            flag: Boolean,
            transitionState: MutableTransitionState<*>,
            expandedState: MutableState<*>,
            firstState: State<*>,
            secondState: State<*>
    ) : this(transitionState, expandedState, firstState, flag, secondState, 1)

    /**
     * `startOffset` is stored as `first`, `handle` as `third` and `dragOffset` as `fourth`.
     */
    constructor(
            handle: Any?,
            state: Any?,
            startOffset: Ref.LongRef,
            dragOffset: Ref.LongRef,
            flag: Boolean
    ) : this(startOffset, state, handle, flag, dragOffset, 4)
}
