/*
 * Packs a deferred action into one callable. The kind byte picks a branch in invoke, which casts
 * receiver and argument to the types that branch expects and then runs a UI or data step on them,
 * such as copying a link, showing a dialog, saving scroll state or editing a preference. Each kind
 * must be paired with matching receiver and argument types; a mismatch only shows up as a
 * ClassCastException when invoke runs. Kind 27 returns an InputStream, and the other working kinds
 * return Unit. Kinds 18 to 26, kind 28 and any unlisted value throw UnsupportedOperationException.
 */
package unnamed


import androidx.activity.OnBackPressedCallback
import androidx.navigation.NavBackStackEntry
import com.selrotec.NativeFilmRollDetailActivity
import com.selrotec.NativeHomeActivity
import com.selrotec.NativeLabListActivity
import com.selrotec.NativePendingOrderDetailActivity
import com.selrotec.NativeSelectFilmRollActivity
import com.selrotec.NativeSettingsActivity
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.model.FrameFormatOption
import com.selrotec.data.model.LabSkuInfoDto
import com.selrotec.data.model.Photo
import com.selrotec.data.model.SkusByScannerDto
import kotlinx.coroutines.Job

/**
 * receiver and argument are untyped and only read inside invoke, and kind selects the branch. For
 * example, with kind 4 the receiver must be the film roll detail activity and the argument the URL
 * to copy.
 */
class ActionTask(@JvmField val receiver: Any?, @JvmField val argument: Any?, @JvmField val kind: Byte) : () -> Any? {

    /**
     * Always uses kind 18 and ignores flag, so invoking an instance built this way throws.
     */
    constructor(navigatorState: NavigatorState, entry: NavBackStackEntry, @Suppress("UNUSED_PARAMETER") flag: Boolean) : this(navigatorState, entry, 18)

    /**
     * Stores the callback as receiver and the toggle as argument under kind 22, which invoke turns
     * into an UnsupportedOperationException.
     */
    constructor(toggle: Any, onChanged: (String, Boolean) -> Unit) : this(onChanged, toggle, 22)

    override fun invoke(): Any? {
        return when (kind.toInt()) {
            // Kinds 0 and 17 both call their receiver with an empty map and the SKU id.
            0 -> { val f = receiver as (Map<String, String>, String) -> Unit; f(emptyMap(), (argument as LabSkuInfoDto).id); Unit }
            1 -> { val v = receiver as FilmRollConfirmView; v.onFrameFormatSelected((argument as FrameFormatOption).format); Unit }
            2 -> { val v = receiver as FilmRollConfirmView; v.onFrameSizeSelected(argument as String); Unit }
            // A null camera model makes this a no-op instead of opening the sheet.
            3 -> { val m = receiver as CameraModelDto?; val act = argument as NativeFilmRollDetailActivity; run { if (m != null) act.showCameraModelSheet(m) } }
            // Puts the URL on the clipboard as plain text under a fixed label, then shows a short
            // toast confirming the copy.
            4 -> { val act = receiver as NativeFilmRollDetailActivity; val url = argument as String; run { val cm = act.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager; cm.setPrimaryClip(android.content.ClipData.newPlainText("返图链接", url)); android.widget.Toast.makeText(act, "已复制返图链接", android.widget.Toast.LENGTH_SHORT).show() } }
            // A null cover URL is treated as empty and skipped, so only a non-empty URL is
            // reported as failed, with no error attached.
            5 -> { val entry = receiver as CameraEntry; val view = argument as HomeRollListView; run { val url = entry.coverUrl ?: ""; if (url.isNotEmpty()) view.onCameraCoverFailed(url, null) }; Unit }
            // The first visible index and offset and the pendingRefresh flag are written to the
            // activity before Settings starts, so the list position is stored before leaving the
            // screen.
            6 -> { val v = receiver as HomeRollListView; val act = argument as NativeHomeActivity; run { val (idx, off) = v.firstVisibleAnchor(); act.homeScrollIndex = idx; act.homeScrollOffset = off; act.pendingRefresh = true; act.startActivity(android.content.Intent(act, NativeSettingsActivity::class.java)) } }
            7 -> { val act = receiver as NativeHomeActivity; val camera = argument as FilmRollEntity; run { act.openPaywall("feature_gate", camera.modelId) }; Unit }
            // Unregisters the back callback first, then detaches the container; if the container's
            // parent is not a ViewGroup, the removal is skipped.
            8 -> { val bh = receiver as OnBackPressedCallback; val container = argument as android.widget.FrameLayout; run { bh.remove(); (container.parent as? android.view.ViewGroup)?.removeView(container) }; Unit }
            // An empty trimmed code removes the preference key, while any other code is stored
            // upper-cased; the Job is cancelled after the edit is submitted.
            9 -> { val act = receiver as NativeLabListActivity; val drv = argument as Job; run { val prefs = act.getPrefs(); val regionCode = "".trim(); prefs.edit().apply { if (regionCode.isEmpty()) remove("lab_list_shop_region_code") else putString("lab_list_shop_region_code", regionCode.uppercase()) }.apply(); drv.cancel() }; Unit }
            10 -> { val v = receiver as PhoneLoginView; val url = argument as String; run { v.onOpenUrlCallback(url) }; Unit }
            // Builds a full-screen black dialog with the evidence image fit-centered and a 48dp
            // close button at the top-end corner, inset 12dp on each side. The window background
            // is made transparent and the window is stretched to match its parent on both axes.
            11 -> { val act = receiver as NativePendingOrderDetailActivity; val evidence = argument as ViewReceiveEvidence; run { val imageUrl = evidence.imageUrl; val dialog = android.app.Dialog(act); dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE); val layout = android.widget.FrameLayout(act); layout.setBackgroundColor(android.graphics.Color.BLACK); val imageView = android.widget.ImageView(act); imageView.scaleType = android.widget.ImageView.ScaleType.FIT_CENTER; imageView.layoutParams = android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.MATCH_PARENT); act.loadImage(imageView, imageUrl); layout.addView(imageView); val closeBtn = android.widget.ImageButton(act); closeBtn.setImageResource(com.selrotec.R.drawable.ms_close_24); closeBtn.imageTintList = android.content.res.ColorStateList.valueOf(android.graphics.Color.WHITE); val outVal = android.util.TypedValue(); act.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outVal, true); closeBtn.background = DrawableLoader.getDrawable(act, outVal.resourceId); closeBtn.contentDescription = "关闭"; val btnSize = act.dpToPx(48); val btnParams = android.widget.FrameLayout.LayoutParams(btnSize, btnSize, android.view.Gravity.TOP or android.view.Gravity.END); btnParams.setMargins(act.dpToPx(12), act.dpToPx(12), act.dpToPx(12), act.dpToPx(12)); closeBtn.layoutParams = btnParams; closeBtn.setOnClickListener { dialog.dismiss() }; layout.addView(closeBtn); dialog.setContentView(layout); dialog.window?.apply { setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT)); setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT) }; dialog.show() } }
            // Kinds 12 and 13 both open the return link dialog, reading the URL from different
            // argument types.
            12 -> { val act = receiver as NativePendingOrderDetailActivity; val noShip = argument as ReturnedLinkAndReturnShip; run { act.showReturnLinkDialog(noShip.returnLinkUrl) }; Unit }
            13 -> { val act = receiver as NativePendingOrderDetailActivity; val returned = argument as ReturnedLinkOnly; run { act.showReturnLinkDialog(returned.returnLinkUrl) }; Unit }
            // Looks up the adapter's current photo with the same id so the size resolver gets that
            // entry, falling back to the passed photo when no id matches.
            14 -> { val adapter = receiver as PhotoGridAdapter2; val photo = argument as Photo; run { val fresh = adapter.photos.find { it.id == photo.id } ?: photo; adapter.sizeResolver(fresh) }; Unit }
            // Resets the session's roll note to an empty string, then runs the disposable only if
            // one is set.
            15 -> { val act = receiver as NativeSelectFilmRollActivity; val sessionId = argument as String; run { act.updateRollNote(sessionId, ""); act.disposable?.runIfEnabled() }; Unit }
            16 -> { val fn = receiver as ActionDispatchFunction; val scanner = argument as SkusByScannerDto; run { fn(scanner.scannerModel) }; Unit }
            17 -> { val drv = receiver as LambdaDispatcher2; val sku = argument as LabSkuInfoDto; run { drv(emptyMap<String, String>(), sku.id) }; Unit }
            18 -> throw UnsupportedOperationException("library-internal: NavigatorState.pop")
            19 -> throw UnsupportedOperationException("library-internal: NavigationDrawerKt.c")
            20 -> throw UnsupportedOperationException("library-internal: NavigationDrawerKt.x")
            21 -> throw UnsupportedOperationException("library-internal: NextFrameEndCallbackQueue.a")
            22 -> throw UnsupportedOperationException("library-internal: PredictiveBackHandlerKt.PredictiveBackHandler")
            23 -> throw UnsupportedOperationException("library-internal: Recomposer.e")
            24 -> throw UnsupportedOperationException("library-internal: RetainKt.a")
            25 -> throw UnsupportedOperationException("library-internal: SelectionManager_androidKt.f")
            26 -> throw UnsupportedOperationException("library-internal: SwipeToDismissBoxKt.f")
            // Returns the stream opened on the URI through the engine's context; the caller owns
            // it and must close it.
            27 -> run { val dispatcher = receiver as SyncEngine; val uri = argument as android.net.Uri; dispatcher.context.contentResolver.openInputStream(uri) }
            28 -> throw UnsupportedOperationException("library-internal: TextFieldSelectionManager_androidKt.k")
            else -> throw UnsupportedOperationException("library-internal: TextFieldSelectionState.f")
        }
    }
}
