/*
 * Handles taps on browser rows and storage products, choosing a branch by the kind byte and
 * casting host and payload to that branch's activity and item types. Kind 0 lays a full-screen
 * image preview over the browser window. Kind 1 opens a directory or toggles a file's selection in
 * the view model state. Any other kind picks a storage product in the cloud sync settings screen,
 * and the enabled flag gates each branch.
 */
package unnamed

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.ComponentActivity
import coil.Coil
import coil.request.ImageRequest
import com.selrotec.NativeBaiduBrowserActivity
import com.selrotec.NativeCloudSyncSettingsActivity
import com.selrotec.data.remote.sync.StorageProductItem

class ActionClickListener(
    val enabled: Boolean,
    val host: ComponentActivity,
    val payload: Any,
    val kind: Byte,
) : View.OnClickListener {

    /**
     * This constructor always builds the kind 1 listener, so its taps go to the directory or
     * selection branch and never to the preview.
     */
    constructor(enabled: Boolean, payload: BaiduDisplayItem, host: NativeBaiduBrowserActivity) :
        this(enabled, host, payload, KIND_BROWSER_CLICK)

    override fun onClick(view: View) {
        when (kind) {
            KIND_BROWSER_ACTION -> {
                val activity = host as NativeBaiduBrowserActivity
                val item = payload as BaiduDisplayItem
                if (enabled) {
                    // Only one preview at a time: while previewItem is set, further taps add no
                    // overlay.
                    if (activity.previewItem == null) {
                        activity.previewItem = item
                        val layout = FrameLayout(activity)
                        layout.setBackgroundColor(-16777216)
                        val errorLabel = activity.makeLabel(16.0f, -1, TextWeight.Regular, "\u65e0\u6cd5\u52a0\u8f7d\u56fe\u7247")
                        errorLabel.gravity = Gravity.CENTER
                        // The label starts hidden and is shown here only when no usable URL is
                        // found; it is also passed to the image request's error listener.
                        errorLabel.visibility = View.GONE
                        val imageView = ImageView(activity)
                        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                        // Prefer the largest thumbnail, first from the metadata, then from the file itself
                        val metaThumbs = item.meta?.thumbs
                        val fileThumbs = item.file.thumbs
                        // Every metadata key is tried before any file key, so if the metadata has
                        // only url1 and the file has url3, the metadata url1 is used.
                        val url = metaThumbs?.get("url3") ?: metaThumbs?.get("url2") ?: metaThumbs?.get("url1")
                            ?: fileThumbs?.get("url3") ?: fileThumbs?.get("url2") ?: fileThumbs?.get("url1")
                        val trimmedUrl = url?.trim()
                        // A URL that is blank after trimming counts as missing, so the label is
                        // shown and no request is started.
                        if (trimmedUrl != null && !trimmedUrl.isBlank()) {
                            val loader = Coil.imageLoader(imageView.context)
                            val builder = ImageRequest.Builder(imageView.context).data(trimmedUrl)
                                .target(imageView)
                            builder.crossfade(true)
                            builder.listener(ImageErrorListener(errorLabel))
                            loader.enqueue(builder.build())
                        } else {
                            errorLabel.visibility = View.VISIBLE
                        }
                        layout.addView(imageView, NativeBaiduBrowserActivity.matchParentParams())
                        layout.addView(errorLabel, NativeBaiduBrowserActivity.matchParentParams())
                        layout.setOnClickListener(ActivityClickListener(activity, 1))
                        activity.windowRoot.addView(layout, NativeBaiduBrowserActivity.matchParentParams())
                        // The overlay is kept on the activity alongside previewItem, which was set
                        // above.
                        activity.previewOverlay = layout
                    }
                }
            }
            KIND_BROWSER_CLICK -> {
                val item = payload as BaiduDisplayItem
                val activity = host as NativeBaiduBrowserActivity
                if (enabled) {
                    val file = item.file
                    if (file.isDirectory) {
                        activity.openDirectory(file.path, true)
                    } else {
                        val uiState = activity.viewModel.uiState
                        // Toggle the file's selection, retrying until the state update succeeds
                        while (true) {
                            val current = uiState.value
                            val browserState = current as BrowserUiState
                            // A new set is built on each pass so the state read for compareAndSet
                            // is never mutated; with selectedIds {5}, tapping file 5 gives {} and
                            // tapping file 7 gives {5, 7}.
                            val selected = browserState.selectedIds.toMutableSet()
                            if (selected.contains(file.fs_id)) {
                                selected.remove(file.fs_id)
                            } else {
                                selected.add(file.fs_id)
                            }
                            // If the state changed after it was read, the swap fails and the
                            // toggle is computed again from the newer selection.
                            if (uiState.compareAndSet(current, browserState.copy(selectedIds = selected))) break
                        }
                    }
                }
            }
            else -> {
                val activity = host as NativeCloudSyncSettingsActivity
                val item = payload as StorageProductItem
                // Unlike the two browser branches, this one acts only when enabled is false.
                if (!enabled) {
                    val productId = item.productId
                    // Tapping the product that is already selected does nothing, so the list and
                    // purchase state refresh only on a change.
                    if (activity.selectedProductId != productId) {
                        activity.selectedProductId = productId
                        activity.refreshProductList()
                        activity.refreshPurchaseState()
                    }
                }
            }
        }
    }

    companion object {
        private const val KIND_BROWSER_ACTION: Byte = 0
        private const val KIND_BROWSER_CLICK: Byte = 1
    }
}
